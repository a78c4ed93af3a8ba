package com.obvalin.appdata

import android.content.Context

object AccessControl {
    /** The user's permission to update custom fields; false until sign-in grants it. */
    fun isUpdateCustomField(context: Context) = Dependencies.prefs(context).getBoolean("update_custom_field", false)
}
