/*
 * Tests the start and end time pickers on the edit screen, where a date dialog is followed by a
 * time dialog. The chosen time shows in the user's format and is sent in the stored format with
 * zero seconds. Saves are refused when the end comes before the start or a pickup time has passed.
 * The dialogs reopen on the last pick. One api object is started per test and stopped after it.
 */
package com.obvalin

import android.app.Activity
import android.app.DatePickerDialog
import android.app.DialogFragment
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.obvalin.fragment.picker.DatePickerFragment
import com.obvalin.fragment.picker.TimePickerFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class DateTimeTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh api, and stopApi
     * stops it.
     */
    private val api = startApi()

    @After
    fun stopApi() = api.stop()

    @Test
    fun pickedTimesShowInTheUserFormatAndSaveAsWholeMinutes() {
        val screen = openScreen(storeTask(3))
        // Month 2 is March because months are zero-based. Both the time row and its text field
        // open the pickers.
        pick(screen, R.id.metStartTimeEditTask, 2031, 2, 10, 9, 30)
        pick(screen, R.id.llEndTimeEditTask, 2031, 2, 10, 11, 45)
        assertEquals("10 Mar 2031 09:30 AM", text(screen, R.id.metStartTimeEditTask))
        assertEquals("10 Mar 2031 11:45 AM", text(screen, R.id.metEndTimeEditTask))
        save(screen)
        // Sent as yyyy-MM-dd HH:mm:ss with the seconds at 00.
        assertEquals("2031-03-10 09:30:00", api.jobs["101"]!!["job_pickup_datetime"])
        assertEquals("2031-03-10 11:45:00", api.jobs["101"]!!["job_delivery_datetime"])
    }

    @Test
    fun anEndBeforeTheStartOrAPastPickupIsRefused() {
        val appointment = openScreen(storeTask(3))
        pick(appointment, R.id.metStartTimeEditTask, 2031, 2, 10, 11, 45)
        pick(appointment, R.id.metEndTimeEditTask, 2031, 2, 10, 9, 30)
        appointment.findViewById<View>(R.id.btnSaveDetailsEditTask).performClick()
        assertEquals("The end time must be after the start time", ShadowToast.getTextOfLatestToast())

        val pickup = openScreen(storeTask(0))
        val today = Calendar.getInstance()
        // Midnight today has already passed, so a pickup at 00:00 must be refused.
        pick(pickup, R.id.llStartTimeEditTask, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0)
        pickup.findViewById<View>(R.id.btnSaveDetailsEditTask).performClick()
        assertEquals("The pickup time must be in the future", ShadowToast.getTextOfLatestToast())
        // Neither refused save reaches the api.
        assertTrue(api.jobs.isEmpty())
    }

    @Test
    fun thePickersReopenOnAJanuaryPickAtTheHour() {
        val screen = openScreen(storeTask(0))
        // January (month 0) at 14:00 checks that a zero month and a zero minute survive reopening.
        pick(screen, R.id.metStartTimeEditTask, 2031, 0, 5, 14, 0)
        screen.findViewById<View>(R.id.metStartTimeEditTask).performClick()
        val date = dialog<DatePickerFragment>(screen) as DatePickerDialog
        assertEquals(listOf(2031, 0, 5), with(date.datePicker) { listOf(year, month, dayOfMonth) })
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A TimePickerDialog saves its hour and minute under "hour" and "minute".
        val time = dialog<TimePickerFragment>(screen).onSaveInstanceState()
        assertEquals(listOf(14, 0), listOf(time.getInt("hour"), time.getInt("minute")))
    }

    private fun pick(screen: Activity, id: Int, year: Int, month: Int, day: Int, hour: Int, minute: Int) {
        screen.findViewById<View>(id).performClick()
        val date = dialog<DatePickerFragment>(screen) as DatePickerDialog
        date.updateDate(year, month, day)
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val time = dialog<TimePickerFragment>(screen) as TimePickerDialog
        time.updateTime(hour, minute)
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private inline fun <reified T : DialogFragment> dialog(screen: Activity) =
        screen.fragmentManager.run { executePendingTransactions(); shadowOf(Looper.getMainLooper()).idle(); fragments.filterIsInstance<T>().last().dialog }

    private fun text(screen: Activity, id: Int) = screen.findViewById<EditText>(id).text.toString()
}
