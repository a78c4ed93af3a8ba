/*
 * Tests what the edit screen shows when it opens. For each job type it checks the title, the save
 * button, which time rows show and their labels. It also checks that the stored task's values
 * appear in their fields and which custom fields get views. Custom field views appear only when
 * update_custom_field is true, while the template id shows either way.
 */
package com.obvalin

import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.obvalin.customview.CustomFieldTextView
import com.obvalin.plugin.MaterialEditText
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OpenScreenTest {
    /**
     * Three fields: a shown text field with a template id, a hidden required one, and a required
     * one of an unknown type.
     */
    private val fields = customFields(
        """{"label":"note","data_type":"Text","template_id":"T-9","data":"Ring twice"}""",
        """{"label":"secret","data_type":"Text","show":false,"required":"1"}""",
        """{"label":"odd","data_type":"Hologram","required":"1"}""")

    @Test
    fun eachTaskTypeShowsItsTitleButtonAndTimeRows() {
        // jobType, title, button, start row, end row, start label, end label
        val cases = listOf(
            listOf(0, "Edit pickup", "Save pickup point", View.VISIBLE, View.GONE, "Pickup before", null),
            listOf(1, "Edit delivery", "Save delivery point", View.GONE, View.VISIBLE, null, "Deliver before"),
            listOf(2, "Edit field workforce task", "Save task", View.VISIBLE, View.VISIBLE, "Start time", "End time"),
            listOf(3, "Edit appointment", "Save appointment", View.VISIBLE, View.VISIBLE, "Start time", "End time"))
        // Pickups show only a start row and deliveries only an end row; a label is checked only
        // where its row shows.
        for (case in cases) {
            // The title is read from tvTaskIdEditTask.
            val screen = openScreen(storeTask(case[0] as Int))
            assertEquals(case[1], screen.findViewById<TextView>(R.id.tvTaskIdEditTask).text.toString())
            assertEquals(case[2], screen.findViewById<Button>(R.id.btnSaveDetailsEditTask).text.toString())
            assertEquals(case[3], screen.findViewById<View>(R.id.llStartTimeEditTask).visibility)
            assertEquals(case[4], screen.findViewById<View>(R.id.llEndTimeEditTask).visibility)
            case[5]?.let { assertEquals(it, screen.findViewById<MaterialEditText>(R.id.metStartTimeEditTask).hint.toString()) }
            case[6]?.let { assertEquals(it, screen.findViewById<MaterialEditText>(R.id.metEndTimeEditTask).hint.toString()) }
        }
        val screen = openScreen()
        assertEquals("Fix the gate", text(screen, R.id.metDescriptionEditTask))
        assertEquals("Ann Lee", text(screen, R.id.metUserNameEditTask))
        assertEquals("5551234567", text(screen, R.id.metPhoneEditTask))
        assertEquals("ann@example.com", text(screen, R.id.metEmailEditTask))
        assertEquals("1 Main St", text(screen, R.id.metAddressEditTask))
        // Times show in the user's format, so the stored 17:45 end time reads 05:45 PM.
        assertEquals("06 May 2030 09:15 AM", text(screen, R.id.metStartTimeEditTask))
        assertEquals("06 May 2030 05:45 PM", text(screen, R.id.metEndTimeEditTask))
    }

    @Test
    fun customFieldsShowOnlyWhenPermitted() {
        settings("update_custom_field" to true)
        // All three fields are stored; which of them get views is decided when the screen opens.
        val screen = openScreen(storeTask(3, fields))
        assertEquals("T-9", text(screen, R.id.et_templateEditTask))
        val container = screen.findViewById<LinearLayout>(R.id.llCustomFieldsEditTask)
        // The hidden field and the unknown type get no view; only the unknown one is made optional.
        assertEquals(1, container.childCount)
        // The one view is the shown text field.
        assertEquals(true, container.getChildAt(0) is CustomFieldTextView)
        val shown = screen.getCurrentTask()!!.fields.custom_field
        // required stays a string, and the task's field list still holds all three fields, the
        // hidden one included.
        assertEquals(listOf("0", "1", "0"), shown.map { it.required })

        settings("update_custom_field" to false)
        val denied = openScreen(storeTask(3, fields))
        assertEquals("T-9", text(denied, R.id.et_templateEditTask))
        assertEquals(0, denied.findViewById<LinearLayout>(R.id.llCustomFieldsEditTask).childCount)
    }

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()
}
