package com.obvalin.plugin

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/** An EditText whose label is shown as its hint. */
class MaterialEditText(context: Context, attrs: AttributeSet?) : EditText(context, attrs) {
    fun setFloatingLabelText(text: CharSequence?) {
        hint = text
    }
}
