/*
 * Stateless helpers the screens share for text input, validation, date formatting, messages and
 * the keyboard. All message overloads end in one Toast call.
 */
package com.obvalin.utility

import android.app.Activity
import android.content.Context
import android.text.InputFilter
import android.util.Patterns
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.Toast
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Utils {
    fun setOnClickListener(listener: View.OnClickListener, vararg views: View) {
        for (view in views) view.setOnClickListener(listener)
    }

    fun get(editText: EditText) = editText.text.toString().trim()

    /**
     * Whitespace-only text counts as empty, and assign() relies on this: assign("  ", "a") gives
     * "a".
     */
    fun isEmpty(text: String?) = text == null || text.trim().isEmpty()

    /** The first non-empty text, else "". */
    fun assign(vararg texts: String?) = texts.firstOrNull { !isEmpty(it) } ?: ""

    /**
     * Parses decimals, then truncates: " 7.9" gives 7 and "-2.5" gives -2. Null, blank or
     * non-numeric text gives 0.
     */
    fun toInt(text: String?) = text?.trim()?.toDoubleOrNull()?.toInt() ?: 0

    fun hasData(list: List<*>?) = list != null && list.isNotEmpty()

    fun getConvertedDate(locale: Locale, date: Date, pattern: String): String = SimpleDateFormat(pattern, locale).format(date)

    /** Drops emoji and other pictographs as they are typed. */
    fun blockCharacter(editText: EditText) {
        // Appends to the existing filters rather than replacing them, so the others keep working.
        editText.filters = editText.filters + InputFilter { source, start, end, _, _, _ ->
            val kept = StringBuilder()
            var i = start
            while (i < end) {
                // Walks by code point, so a surrogate pair is judged as one character; a lone
                // surrogate is dropped by the SURROGATE check.
                val codePoint = Character.codePointAt(source, i)
                val type = Character.getType(codePoint)
                if (type != Character.OTHER_SYMBOL.toInt() && type != Character.SURROGATE.toInt()) kept.appendCodePoint(codePoint)
                i += Character.charCount(codePoint)
            }
            // Returning null keeps the typed text unchanged; otherwise only the kept characters
            // are inserted, so "a😀b" becomes "ab".
            if (kept.length == end - start) null else kept
        }
    }

    // The screens' messages; Snackbar is in an AAR, so they show as a Toast.
    fun snackBar(activity: Activity, message: String, type: Int = 0) {
        // Only type 2 gives a long toast; every other type gives a short one.
        Toast.makeText(activity, message, if (type == 2) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }

    fun snackBar(activity: Activity, resId: Int) = snackBar(activity, activity.getString(resId))

    /**
     * The view argument is ignored.
     */
    fun snackBar(activity: Activity, message: String, view: View, type: Int) = snackBar(activity, message, type)

    fun setErrorOn(editText: EditText, message: String) {
        editText.error = message
    }

    fun isValidPhoneNumber(phone: String) = Patterns.PHONE.matcher(phone).matches()

    fun isEmailValid(email: String) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    fun showSoftKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Falls back to the window's decor view when nothing has focus.
        imm.showSoftInput(activity.currentFocus ?: activity.window.decorView, InputMethodManager.SHOW_IMPLICIT)
    }
}
