package com.quavirex.payvice.util

import android.app.DatePickerDialog
import android.content.Context
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Picks a date, or with range a start and then an end date, and hands them to the callback as
 * epoch milliseconds (start at the day's first moment, end at its last). endDate is where the end
 * picker starts; DEFAULT_END_DATE means today.
 */
class DatePickerHelper(private val context: Context, private val range: Boolean, private val endDate: Long) {

    interface DateCallback {
        fun onDateSet(dateText: String?, date: Date?, startDay: Long, endDay: Long)
    }

    private var callback: DateCallback? = null
    private val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    fun initialize(callback: DateCallback) {
        this.callback = callback
    }

    fun show() {
        pick("Start date", Calendar.getInstance()) { start ->
            if (!range) {
                done(start, endOfDay(start))
            } else {
                val end = Calendar.getInstance()
                if (endDate != DEFAULT_END_DATE) end.timeInMillis = endDate
                pick("End date", end) { done(start, endOfDay(it)) }
            }
        }
    }

    private fun pick(title: String, initial: Calendar, picked: (Calendar) -> Unit) {
        val dialog = DatePickerDialog(context, { _, year, month, day ->
            val day0 = Calendar.getInstance()
            day0.clear()
            day0.set(year, month, day)
            picked(day0)
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH))
        dialog.setTitle(title)
        dialog.show()
    }

    private fun endOfDay(day: Calendar): Calendar =
        (day.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1); add(Calendar.MILLISECOND, -1) }

    private fun done(start: Calendar, end: Calendar) {
        val text = format.format(start.time) + if (range) " - " + format.format(end.time) else ""
        callback?.onDateSet(text, start.time, start.timeInMillis, end.timeInMillis)
    }

    companion object {
        const val DEFAULT_END_DATE = 0L
    }
}
