/*
 * Tapping the text opens a date picker bounded by the data type. The chosen value is written
 * through enter() and shown in the same text. Types containing "time" chain a time picker after
 * the date, so the shared Calendar picked carries the date from onDateSet into onTimeSet. Both
 * pickers are shown on the host's fragment manager, so the host must be a BaseActivity.
 */
package com.obvalin.customview

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Context
import android.widget.DatePicker
import android.widget.TextView
import android.widget.TimePicker
import com.obvalin.appdata.Dependencies
import com.obvalin.fragment.picker.DatePickerFragment
import com.obvalin.fragment.picker.TimePickerFragment
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.DateUtils
import java.util.Calendar

/**
 * A date, or a date and time, picked within the future, the past or today as the data type says;
 * stored as yyyy-MM-dd HH:mm:ss (the date types as yyyy-MM-dd).
 */
class CustomFieldCalendarView(context: Context) : CustomFieldBaseView(context), DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    private lateinit var dateText: TextView
    private val picked = Calendar.getInstance()
    private val fragmentManager = (context as BaseActivity).supportFragmentManager

    override fun show(value: String) {
        dateText = TextView(context)
        dateText.text = value
        dateText.setOnClickListener {
            val picker = DatePickerFragment()
            picker.setListener(this)
            val type = field.data_type
            // Date-Today gets both bounds, leaving today as the only selectable day.
            if (type in listOf("Datetime-Future", "Date-Future", "Date-Today")) picker.setMinDate(System.currentTimeMillis())
            if (type in listOf("Datetime-Past", "Date-Past", "Date-Today")) picker.setMaxDate(System.currentTimeMillis())
            picker.show(fragmentManager, "date")
        }
        addView(dateText)
    }

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        // clear() drops any time left from creation or an earlier pick, so picking 14:30 later
        // stores seconds as 00.
        picked.clear()
        picked.set(year, month, dayOfMonth)
        // Date-Time, Datetime-Future and Datetime-Past contain "time". The other date types store
        // the date alone.
        if (field.data_type.contains("time", ignoreCase = true)) {
            val picker = TimePickerFragment()
            picker.setListener(this)
            picker.setIs24Format(Dependencies.is24HourFormat(context))
            picker.show(fragmentManager, "time")
        } else {
            store("yyyy-MM-dd")
        }
    }

    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
        picked.set(Calendar.HOUR_OF_DAY, hourOfDay)
        picked.set(Calendar.MINUTE, minute)
        store(DateUtils.STORED_FORMAT)
    }

    private fun store(pattern: String) {
        val value = DateUtils.getInstance().getFormattedDate(picked.time, pattern)
        enter(value)
        dateText.text = value
    }
}
