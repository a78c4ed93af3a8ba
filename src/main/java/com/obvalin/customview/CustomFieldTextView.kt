/*
 * Every edit is entered into the field's value as it happens. A Barcode field's scan button
 * reports this field's position and asks the screen for the scan popup. The screen later passes
 * the scanned text to addBarcode, and the watcher enters it like typed text.
 */
package com.obvalin.customview

import android.content.Context
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.obvalin.R

/** A text box typed by the field's data type; a Barcode field adds a scan control. */
class CustomFieldTextView(context: Context) : CustomFieldBaseView(context) {
    private lateinit var editText: EditText

    override fun show(value: String) {
        editText = EditText(context)
        // Types not listed, Barcode among them, get a plain text keyboard.
        editText.inputType = when (field.data_type) {
            "Number" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            "Telephone" -> InputType.TYPE_CLASS_PHONE
            "Email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            "URL" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            else -> InputType.TYPE_CLASS_TEXT
        }
        // Setting the text before adding the watcher keeps the initial value from being entered
        // again.
        editText.setText(value)
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) = enter(s.toString())
        })
        addView(editText)
        if (field.data_type == "Barcode") {
            val scan = Button(context)
            scan.setText(R.string.scan)
            scan.setOnClickListener {
                reportPosition()
                listener.scanBarcodePopup(context.getString(R.string.add_barcode))
            }
            addView(scan)
        }
    }

    fun addBarcode(text: String) = editText.setText(text)

    fun addBarcodeManually() {
        editText.requestFocus()
    }
}
