/*
 * Tests how each custom field type is shown, edited and sent from the edit screen. It covers text,
 * dropdown, checkbox and date values, conditional dropdown items, and a checklist returned by
 * another screen. It also checks that only one audio plays at a time and the ways the screen
 * finishes. Sent values are checked by saving and reading the meta data items the api received for
 * task 101.
 */
package com.obvalin

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.obvalin.activities.EditTaskActivity
import com.obvalin.customview.CustomFieldAudioView
import com.obvalin.model.CustomField
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CustomFieldViewsTest {
    @Test
    fun editedFieldsAreSent() {
        val screen = open("""{"label":"note","data_type":"Text","data":"Ring"}""",
            """{"label":"size","data_type":"Dropdown","dropdown":[{"id":"1","value":"S"},{"id":"2","value":"M"}]}""",
            """{"label":"ok","data_type":"Checkbox","data":"false"}""", """{"label":"due","data_type":"Date-Future"}""")
        (field(screen, 0).getChildAt(1) as EditText).setText("Knock")
        (field(screen, 1).getChildAt(1) as Spinner).setSelection(2)
        // Clicking the checkbox flips its stored "false" to "true".
        field(screen, 2).getChildAt(1).performClick()
        field(screen, 3).getChildAt(1).performClick()
        // The date picker is a DialogFragment tagged "date", and pending transactions must run
        // before it can be found.
        screen.fragmentManager.executePendingTransactions()
        val date = (screen.fragmentManager.findFragmentByTag("date") as DialogFragment).dialog as DatePickerDialog
        // Months are zero-based, so 0 is January and the date is sent as 2031-01-05.
        date.updateDate(2031, 0, 5)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Spinner position 2 gives "M", the second of the two options.
        assertEquals(listOf("Knock", "M", "true", "2031-01-05"), sent(screen).map { it.getString("fleet_data") })
    }

    @Test
    fun aConditionalChoiceShowsItsItemsAndIsSent() {
        val screen = open("""{"label":"kind","data_type":"Conditional-Dropdown","child_items":[
            {"id":"g","value":"Gate","items":[{"label":"code","data_type":"Text"}]},{"id":"d","value":"Door","items":[{"label":"width","data_type":"Number"}]}]}""")
        val items = field(screen, 0).getChildAt(2) as ViewGroup
        // No child items show until a choice is made.
        assertEquals(0, items.childCount)
        (field(screen, 0).getChildAt(1) as Spinner).setSelection(2)
        // Position 2 chooses Door; idling lets the selection add Door's items.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("width", ((items.getChildAt(0) as ViewGroup).getChildAt(0) as TextView).text.toString())
        ((items.getChildAt(0) as ViewGroup).getChildAt(1) as EditText).setText("90")
        val kind = sent(screen)[0]
        assertEquals("Door", kind.getString("fleet_data"))
        // The typed width is sent inside child_items[1], Door's own entry, not at the top level.
        assertEquals("90", kind.getJSONArray("child_items").getJSONObject(1).getJSONArray("items").getJSONObject(0).getString("fleet_data"))
    }

    @Test
    fun aChecklistHandedBackReplacesTheFieldAndShows() {
        val screen = open("""{"label":"tools","data_type":"Checklist","data":"[{\"value\":\"Helmet\",\"check\":false}]"}""")
        // returned is a separate object with the item checked, to show that the screen adopts it.
        val returned = Gson().fromJson("""{"label":"tools","data_type":"Checklist","data":"[{\"value\":\"Helmet\",\"check\":true}]"}""", CustomField::class.java)
        val checklist = Intent("checklist")
        // 521 is the request code under which the screen takes checklist results.
        screen.startActivityForResult(checklist, 521)
        shadowOf(screen).receiveResult(checklist, Activity.RESULT_OK, Intent().putExtra(CustomField::class.java.name, returned))
        // The returned object itself replaces the task's field and takes over its view.
        assertSame(returned, screen.getCurrentTask()!!.fields.custom_field[0])
        assertSame(field(screen, 0), returned.view)
        // The checklist view shows each item as its value, a middle dot, and its check.
        assertEquals("Helmet · true", (field(screen, 0).getChildAt(1) as TextView).text.toString())
    }

    @Test
    fun oneAudioPlaysAtATime() {
        // Each source is registered with a 500 ms duration, so playback ends within the one-second
        // idle below.
        for (name in listOf("a1", "a2")) ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost/$name.mp3"), ShadowMediaPlayer.MediaInfo(500, 0))
        val screen = open("""{"label":"a1","data_type":"Audio","data":"http://localhost/a1.mp3"}""", """{"label":"a2","data_type":"Audio","data":"http://localhost/a2.mp3"}""")
        val (first, second) = listOf(field(screen, 0) as CustomFieldAudioView, field(screen, 1) as CustomFieldAudioView)
        first.getChildAt(1).performClick()
        // Starting the second player must stop the first.
        second.getChildAt(1).performClick()
        assertFalse(first.audioPlayer.isAudioPlaying)
        assertTrue(second.audioPlayer.isAudioPlaying)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(second.audioPlayer.isAudioPlaying)
        // After playback completes, the button reads Play again.
        assertEquals("Play", (second.getChildAt(1) as TextView).text.toString())
        first.getChildAt(1).performClick()
        // stopPlayer() must stop the player that is currently playing.
        screen.stopPlayer()
        assertFalse(first.audioPlayer.isAudioPlaying)
    }

    @Test
    fun deletingOrGoingBackFinishesTheScreen() {
        val deleted = open()
        // A deletion finishes with RESULT_OK; the back row and the back key each simply finish.
        deleted.onTaskDeleted("Task deleted")
        assertTrue(deleted.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(deleted).resultCode)
        val backRow = open()
        backRow.findViewById<View>(R.id.llBackEditTask).performClick()
        assertTrue(backRow.isFinishing)
        val backKey = open()
        backKey.onBackPressed()
        assertTrue(backKey.isFinishing)
    }

    private fun open(vararg fields: String): EditTaskActivity {
        settings("update_custom_field" to true)
        // With no fields, the task is stored with an empty custom field string.
        return openScreen(storeTask(3, if (fields.isEmpty()) "" else customFields(*fields)))
    }

    private fun field(screen: Activity, index: Int) = screen.findViewById<LinearLayout>(R.id.llCustomFieldsEditTask).getChildAt(index) as ViewGroup

    private fun sent(screen: Activity): List<JSONObject> {
        // Each call starts its own api, saves, and stops the api before reading what task 101
        // sent.
        val api = startApi()
        save(screen)
        api.stop()
        return metaDataItems(api.jobs["101"]!!)
    }
}
