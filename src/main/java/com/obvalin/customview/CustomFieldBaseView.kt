package com.obvalin.customview

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.obvalin.listener.CustomViewListener
import com.obvalin.model.CustomField
import com.obvalin.utility.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

/**
 * A custom field's name above its value, read-only unless a subclass makes it editable. The view is
 * its field's listener: reflect() shows a handed-back field and attaches it to this view.
 */
open class CustomFieldBaseView(context: Context) : LinearLayout(context), CustomField.Listener {
    protected val listener = context as CustomViewListener
    protected lateinit var field: CustomField
    /** (parent, child, item) of a field inside a conditional field's item; null at the top level. */
    var itemPosition: IntArray? = null

    init {
        orientation = VERTICAL
    }

    fun render(field: CustomField): View {
        reflect(field)
        return this
    }

    override fun reflect(customField: CustomField) {
        field = customField
        customField.view = this
        customField.listener = this
        removeAllViews()
        addView(TextView(context).apply { text = Utils.assign(customField.displayName, customField.label) })
        show(Utils.assign(customField.fleet_data, customField.data))
    }

    protected open fun show(value: String) {
        addView(TextView(context).apply { text = lines(value) })
    }

    /** What the user entered goes into fleet_data, which the save sends. */
    protected fun enter(value: String) {
        field.fleet_data = value
    }

    protected fun topLevelPosition() = listener.getCurrentTask()!!.fields.custom_field.indexOf(field)

    /** Tells the screen which field acts next. */
    protected fun reportPosition() {
        val position = itemPosition
        if (position != null) listener.setConditionalItemPosition(position[0], position[1], position[2])
        else listener.setCustomFieldPosition(topLevelPosition())
    }

    /** A spinner of the values after an empty choice; onSelect gets the value's index, -1 for none. */
    protected fun spinner(values: List<String?>, selected: String, onSelect: (Int) -> Unit) {
        val spinner = Spinner(context)
        spinner.adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, listOf("") + values)
        spinner.setSelection(values.indexOf(selected) + 1)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = onSelect(position - 1)
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        addView(spinner)
    }

    /** A stored JSON list (a table: the rows of its body) as a line an element; other text as it is. */
    private fun lines(value: String): String = try {
        val json = JSONTokener(value).nextValue()
        val rows = (if (json is JSONObject) json.optJSONArray("body") else json as? JSONArray) ?: throw JSONException(value)
        (0 until rows.length()).joinToString("\n") { cells(rows.get(it)) }
    } catch (e: JSONException) {
        value
    }

    private fun cells(json: Any): String = when (json) {
        is JSONArray -> (0 until json.length()).joinToString(" | ") { cells(json.get(it)) }
        is JSONObject -> if (json.has("val")) json.optString("val") else json.keys().asSequence().joinToString(" · ") { json.optString(it) }
        else -> json.toString()
    }
}
