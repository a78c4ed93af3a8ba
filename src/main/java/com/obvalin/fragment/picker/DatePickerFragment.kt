/*
 * Every setter must run before the dialog is created, since onCreateDialog reads them once. Min
 * and max are epoch milliseconds. The start date begins as today and is adjusted field by field.
 * These values are plain fields, so a recreated fragment opens without them.
 */
package com.obvalin.fragment.picker

import android.app.DatePickerDialog
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import java.util.Calendar

/** A date picker; opens on the preset date, else today. */
class DatePickerFragment : DialogFragment() {
    private var listener: DatePickerDialog.OnDateSetListener? = null
    private var minDate: Long? = null
    private var maxDate: Long? = null
    private val calendar = Calendar.getInstance()

    fun setListener(listener: DatePickerDialog.OnDateSetListener) {
        this.listener = listener
    }

    fun setMinDate(minDate: Long) {
        this.minDate = minDate
    }

    fun setMaxDate(maxDate: Long) {
        this.maxDate = maxDate
    }

    fun setYear(year: Int) = calendar.set(Calendar.YEAR, year)

    /**
     * Zero-based as in Calendar: 0 is January.
     */
    fun setMonth(month: Int) = calendar.set(Calendar.MONTH, month)

    fun setDay(day: Int) = calendar.set(Calendar.DAY_OF_MONTH, day)

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = DatePickerDialog(activity, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        minDate?.let { dialog.datePicker.minDate = it }
        maxDate?.let { dialog.datePicker.maxDate = it }
        return dialog
    }
}
