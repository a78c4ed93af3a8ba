/*
 * The listener, the 24-hour flag and the start time must be set before the dialog is created. The
 * start time begins as now and is adjusted by setHour and setMinute.
 */
package com.obvalin.fragment.picker

import android.app.Dialog
import android.app.DialogFragment
import android.app.TimePickerDialog
import android.os.Bundle
import java.util.Calendar

/** A time picker; opens on the preset time, else now. */
class TimePickerFragment : DialogFragment() {
    private var listener: TimePickerDialog.OnTimeSetListener? = null
    /**
     * Shows a 12-hour clock unless set otherwise.
     */
    private var is24Format = false
    private val calendar = Calendar.getInstance()

    fun setListener(listener: TimePickerDialog.OnTimeSetListener) {
        this.listener = listener
    }

    fun setIs24Format(is24Format: Boolean) {
        this.is24Format = is24Format
    }

    fun setHour(hour: Int) = calendar.set(Calendar.HOUR_OF_DAY, hour)

    fun setMinute(minute: Int) = calendar.set(Calendar.MINUTE, minute)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        TimePickerDialog(activity, listener, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), is24Format)
}
