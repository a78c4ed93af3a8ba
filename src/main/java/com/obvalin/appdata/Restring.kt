/*
 * Resolves a string resource through the given context.
 */
package com.obvalin.appdata

import android.content.Context

object Restring {
    fun getString(context: Context, resId: Int): String = context.getString(resId)
}
