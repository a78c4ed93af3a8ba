/*
 * Tests saving from the edit screen. A good save sends the edited task with the access token and
 * fleet id, toasts, and finishes with RESULT_OK. It also writes the task back to the tasks
 * preferences. A refused or offline save, or an invalid field, keeps the screen open and sends
 * nothing. The last test checks how tables, dropdowns and conditional fields are laid out in the
 * sent meta data.
 */
package com.obvalin

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.widget.EditText
import android.widget.LinearLayout
import com.google.gson.Gson
import com.obvalin.model.Task
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SaveTest {
    /**
     * Started with each test instance and stopped after each test.
     */
    private val api = startApi()

    @After
    fun stopApi() = api.stop()

    @Test
    fun saveSendsTheEditAndUpdatesTheStore() {
        settings("update_custom_field" to true)
        val screen = openScreen(storeTask(1, customFields("""{"label":"note","data_type":"Text","data":"Ring twice"}""")))
        screen.findViewById<EditText>(R.id.metUserNameEditTask).setText("Ann B. Lee")
        val note = screen.findViewById<LinearLayout>(R.id.llCustomFieldsEditTask).getChildAt(0) as LinearLayout
        (note.getChildAt(1) as EditText).setText("Knock")
        save(screen)

        val sent = api.jobs["101"]!!
        assertEquals("token-1", sent["access_token"])
        assertEquals("Ann B. Lee", sent["customer_username"])
        assertEquals("1 Main St", sent["customer_address"])
        assertEquals("5551234567", sent["customer_phone"])
        // A delivery (job type 1) sends the delivery time in the stored format and no pickup
        // address.
        assertEquals("2030-05-06 17:45:00", sent["job_delivery_datetime"])
        assertEquals("7", sent["fleet_id"])
        assertNull(sent["job_pickup_address"])
        assertEquals("Knock", metaDataItems(sent)[0].getString("fleet_data"))
        assertEquals("Task 101 updated", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The stored copy is read back from the "tasks" preferences under the task id.
        val stored = Gson().fromJson(context.getSharedPreferences("tasks", Context.MODE_PRIVATE).getString("101", null), Task::class.java)
        assertEquals("Knock", stored.fields.custom_field[0].fleet_data)
    }

    @Test
    fun aRefusedOrOfflineSaveKeepsTheScreenOpen() {
        // With an empty access token, the save is refused with the session message and the screen
        // stays open.
        settings("access_token" to "")
        val refused = openScreen(storeTask(0))
        save(refused)
        assertEquals("Session expired: sign in again", ShadowToast.getTextOfLatestToast())
        assertFalse(refused.isFinishing)

        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network makes NetworkUtils report offline, so the save shows the offline
        // message and sends nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val offline = openScreen()
        save(offline)
        assertEquals("You are not connected to the internet", ShadowToast.getTextOfLatestToast())
        assertFalse(offline.isFinishing)
        assertTrue(api.jobs.isEmpty())
    }

    @Test
    fun anInvalidFieldStopsTheSaveWithItsError() {
        // A two-digit phone, an email without a domain and an empty address each fail their own
        // check.
        val cases = listOf(R.id.metPhoneEditTask to "12", R.id.metEmailEditTask to "ann@", R.id.metAddressEditTask to "")
        for ((id, value) in cases) {
            val screen = openScreen(storeTask(0))
            val field = screen.findViewById<EditText>(id)
            field.setText(value)
            screen.findViewById<android.view.View>(R.id.btnSaveDetailsEditTask).performClick()
            // Each error is the matching string resource, set on that field.
            assertEquals(screen.getString(if (id == R.id.metPhoneEditTask) R.string.invalid_phone_number
                else if (id == R.id.metEmailEditTask) R.string.invalid_email else R.string.required), field.error.toString())
            assertFalse(screen.isFinishing)
        }
        assertTrue(api.jobs.isEmpty())
    }

    @Test
    fun metaDataCarriesTablesDropdownsAndConditionalFields() {
        settings("update_custom_field" to true)
        // The table JSON is escaped because it is embedded as a string inside the field's
        // fleet_data.
        val table = """{\"head\":[{\"label\":\"Where\",\"type\":\"location\",\"id\":\"h1\"},{\"label\":\"State\",\"type\":\"status\",\"id\":\"h2\"}],""" +
            """\"body\":[[{\"id\":\"c1\",\"head\":\"Where\",\"val\":{\"add\":\"Dock 4\",\"lat\":1.5,\"lng\":2.5}},{\"id\":\"c2\",\"head\":\"State\",\"val\":\"2.7\"}]]}"""
        storeTask(3, customFields(
            """{"label":"parts","data_type":"Table","fleet_data":"$table"}""",
            """{"label":"size","data_type":"Dropdown","fleet_data":"M","dropdown":[{"id":"1","value":"S"},{"id":"2","value":"M"}]}""",
            """{"label":"kind","data_type":"Conditional-Dropdown","fleet_data":"Gate","child_items":[
                {"id":"g","value":"Gate","items":[{"label":"code","data_type":"Text","fleet_data":"1234"}]},{"id":"d","value":"Door"}]}"""))
        save(openScreen())

        val (parts, size, kind) = metaDataItems(api.jobs["101"]!!)
        val tableSent = parts.getJSONObject("fleet_data")
        // Each head becomes a subHead entry with an empty val, keeping its id and head.
        assertEquals("[{\"val\":\"\",\"id\":\"h1\",\"head\":\"Where\"},{\"val\":\"\",\"id\":\"h2\",\"head\":\"State\"}]", tableSent.getJSONArray("subHead").toString())
        val row = tableSent.getJSONArray("body").getJSONArray(0)
        // A location cell keeps its add, lat and lng object.
        assertEquals("{\"add\":\"Dock 4\",\"lat\":1.5,\"lng\":2.5}", row.getJSONObject(0).getJSONObject("val").toString())
        // The status cell, stored as "2.7", must read back as 2 through getInt.
        assertEquals(2, row.getJSONObject(1).getInt("val"))
        // input carries the same table as fleet_data.
        assertEquals(tableSent.toString(), parts.getJSONObject("input").toString())
        // A dropdown is sent with show_dropdown true and its options.
        assertTrue(size.getBoolean("show_dropdown"))
        assertEquals("[{\"id\":\"1\",\"value\":\"S\"},{\"id\":\"2\",\"value\":\"M\"}]", size.getJSONArray("dropdown").toString())
        assertEquals("M", size.getString("fleet_data"))
        // A conditional dropdown's child items become its dropdown options, as id and value pairs.
        assertEquals("[{\"id\":\"g\",\"value\":\"Gate\"},{\"id\":\"d\",\"value\":\"Door\"}]", kind.getJSONArray("dropdown").toString())
        val child = kind.getJSONArray("child_items").getJSONObject(0)
        assertEquals("1234", child.getJSONArray("items").getJSONObject(0).getString("fleet_data"))
        // No checkbox key is sent for a conditional dropdown field.
        assertFalse(kind.has("checkbox"))
    }
}
