/*
 * The box is ticked only for the exact stored value "true". Every change enters "true" or "false".
 */
package com.obvalin.customview

import android.content.Context
import android.widget.CheckBox

class CustomFieldCheckBox(context: Context) : CustomFieldBaseView(context) {
    override fun show(value: String) {
        val checkBox = CheckBox(context)
        checkBox.isChecked = value == "true"
        checkBox.setOnCheckedChangeListener { _, checked -> enter(checked.toString()) }
        addView(checkBox)
    }
}
