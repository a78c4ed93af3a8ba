package com.obvalin.utility

import android.content.Context
import com.obvalin.appdata.Dependencies
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /** How task and custom field times are stored. */
    const val STORED_FORMAT = "yyyy-MM-dd HH:mm:ss"

    @JvmStatic
    fun getInstance() = this

    fun getFormattedDate(date: Date, pattern: String) = Utils.getConvertedDate(Locale.ENGLISH, date, pattern)

    /** The date read with fromPattern, written with toPattern in locale; "" when it can't be read. */
    fun parseDateAs(date: String?, fromPattern: String, toPattern: String, locale: Locale?): String = try {
        SimpleDateFormat(toPattern, locale ?: Locale.getDefault()).format(SimpleDateFormat(fromPattern, Locale.ENGLISH).parse(date ?: "")!!)
    } catch (e: ParseException) {
        ""
    }

    /** Reads a stored time or one in the user's format; an empty or unreadable text gives Date(0). */
    fun getDate(text: String?, context: Context): Date {
        val formats = listOf(SimpleDateFormat(STORED_FORMAT, Locale.ENGLISH),
                SimpleDateFormat(Dependencies.getDateAndTimeFormat(context), Dependencies.getLocale(context)))
        for (format in formats) {
            try {
                return format.parse(text ?: "")!!
            } catch (e: ParseException) {
            }
        }
        return Date(0)
    }
}
