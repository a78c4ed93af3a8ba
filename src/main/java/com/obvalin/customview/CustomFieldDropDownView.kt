/*
 * The field's dropdown values in a spinner; the leading empty choice enters an empty string.
 */
package com.obvalin.customview

import android.content.Context

class CustomFieldDropDownView(context: Context) : CustomFieldBaseView(context) {
    override fun show(value: String) {
        val dropdown = field.dropdown
        spinner(dropdown.map { it.value }, value) { enter(if (it < 0) "" else dropdown[it].value) }
    }
}
