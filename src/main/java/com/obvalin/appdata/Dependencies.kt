package com.obvalin.appdata

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The signed-in user's settings, kept in one SharedPreferences file that sign-in fills.
 */
object Dependencies {
    fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)

    fun getAccessToken(context: Context) = prefs(context).getString("access_token", "")!!

    fun getFleetId(context: Context) = prefs(context).getString("fleet_id", "")!!

    fun getLocale(context: Context): Locale =
        prefs(context).getString("language", null)?.let { Locale.forLanguageTag(it) } ?: Locale.getDefault()

    fun is24HourFormat(context: Context) = DateFormat.is24HourFormat(context)

    /** The user's date pattern followed by a 24- or 12-hour time, as the device is set. */
    fun getDateAndTimeFormat(context: Context) =
        prefs(context).getString("date_format", "dd MMM yyyy") + if (is24HourFormat(context)) " HH:mm" else " hh:mm a"

    fun getTimeZoneInMinutes() = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000
}
