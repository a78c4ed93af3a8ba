/*
 * choose() stores the selection and rebuilds the item views, so they follow the current choice. A
 * dropdown value is one item value; check boxes give a comma-joined list. Each item field gets a
 * view chosen by data type and a position that reportPosition hands the screen.
 */
package com.obvalin.customview

import android.content.Context
import android.widget.CheckBox
import android.widget.LinearLayout
import com.obvalin.model.CustomField

/**
 * Conditional-Dropdown or Conditional-Checkbox: the child items as a spinner or check boxes; the
 * fields of each chosen item show under it, each knowing its (parent, child, item) position.
 */
class CustomFieldConditionalView(context: Context) : CustomFieldBaseView(context) {
    private val items = LinearLayout(context).apply { orientation = VERTICAL }

    override fun show(value: String) {
        val children = field.childItemList
        if (field.data_type == "Conditional-Dropdown") {
            spinner(children.map { it.value }, value) { choose(if (it < 0) "" else children[it].value) }
        } else {
            val boxes = children.map { child ->
                CheckBox(context).apply {
                    text = child.value
                    isChecked = child.value in value.split(",")
                }
            }
            for (box in boxes) {
                // The value is rebuilt from all ticked boxes in list order. Ticking A then C gives
                // "A,C", and unticking A then gives "C".
                box.setOnCheckedChangeListener { _, _ -> choose(boxes.filter { it.isChecked }.joinToString(",") { it.text }) }
                addView(box)
            }
        }
        addView(items)
        showItems(value)
    }

    private fun choose(value: String) {
        enter(value)
        showItems(value)
    }

    private fun showItems(value: String) {
        // Clearing first stops old item views from piling up when the choice changes.
        items.removeAllViews()
        val chosen = value.split(",")
        // This field's index in the current task's top-level list, shared by every item view below
        // it; -1 if it is not listed there.
        val parent = topLevelPosition()
        field.childItemList.forEachIndexed { child, childItem ->
            if (childItem.value in chosen) {
                childItem.items.forEachIndexed { index, item ->
                    val view = viewFor(item)
                    view.itemPosition = intArrayOf(parent, child, index)
                    items.addView(view.render(item))
                }
            }
        }
    }

    /**
     * Any type not named here, such as Number or Barcode, falls to the text view.
     */
    private fun viewFor(item: CustomField): CustomFieldBaseView = when (item.data_type) {
        "Dropdown" -> CustomFieldDropDownView(context)
        "Checkbox" -> CustomFieldCheckBox(context)
        "Table", "Checklist" -> CustomFieldCheckList(context)
        "Audio" -> CustomFieldAudioView(context)
        "Image" -> CustomFieldImageView(context)
        "Document", "DocumentWithExpiry" -> CustomFieldDocumentView(context)
        "BarcodeVerification" -> CustomFieldVerifyBarcodeView(context)
        "Date", "Date-Time", "Datetime-Future", "Datetime-Past", "Date-Future", "Date-Today", "Date-Past" -> CustomFieldCalendarView(context)
        else -> CustomFieldTextView(context)
    }
}
