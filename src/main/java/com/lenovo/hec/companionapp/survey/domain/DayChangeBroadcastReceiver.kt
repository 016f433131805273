/*
 * Abstract receiver that calls onDayChanged when a date-change broadcast arrives and the calendar
 * day differs from the last day it recorded. Subclasses register it with intentFilter, which
 * matches only that action. Each instance keeps its own last-seen day and compares days as yyMMdd
 * strings.
 */
package com.lenovo.hec.companionapp.survey.domain

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class DayChangeBroadcastReceiver : BroadcastReceiver() {
    /**
     * Starts at creation time, so a broadcast that arrives later on the same day does not fire
     * onDayChanged.
     */
    private var date = Date()

    private val dateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat(
            SAME_DAY_FORMAT,
            Locale.getDefault()
        )
    }

    companion object {
        private const val SAME_DAY_FORMAT = "yyMMdd"

        val intentFilter: IntentFilter
            get() {
                val filter = IntentFilter()
                filter.addAction(Intent.ACTION_DATE_CHANGED)
                return filter
            }
    }

    abstract fun onDayChanged()

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val date = Date()
        if (action == Intent.ACTION_DATE_CHANGED) {
            if (!isSameDay(date)) {
                this.date = date
                onDayChanged()
            }
        }
    }

    private fun isSameDay(currentDate: Date): Boolean {
        return dateFormat.format(currentDate) == dateFormat.format(date)
    }
}
