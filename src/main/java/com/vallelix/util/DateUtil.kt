package com.vallelix.util

import android.content.Context
import android.text.format.DateFormat
import com.vallelix.extensions.beautify
import java.time.Instant
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import nl.vallelix.str.R

class DateUtil(private val context: Context) {

    /**
     * How long ago timestamp (epoch millis) was: "now" under a minute (also for a time in the
     * future), then whole minutes, hours and days, and from a week on the date itself.
     */
    fun timeSince(timestamp: Long): String {
        val elapsed = System.currentTimeMillis() - timestamp
        val resources = context.resources
        return when {
            elapsed < MINUTE -> context.getString(R.string.time_since_now)
            elapsed < HOUR -> (elapsed / MINUTE).toInt().let {
                resources.getQuantityString(R.plurals.time_since_minutes, it, it)
            }
            // Division rounds down, so 119 minutes reads as 1 hour.
            elapsed < DAY -> (elapsed / HOUR).toInt().let {
                resources.getQuantityString(R.plurals.time_since_hours, it, it)
            }
            // 47 hours reads as 1 day.
            elapsed < WEEK -> (elapsed / DAY).toInt().let {
                resources.getQuantityString(R.plurals.time_since_days, it, it)
            }
            else -> Instant.ofEpochMilli(timestamp).beautify(context, false)
        }
    }

    /** A short time pattern following the device's 12/24-hour setting. */
    val timePattern12or24short: String
        get() = if (DateFormat.is24HourFormat(context)) "HH:mm" else "h:mm a"

    private companion object {
        /**
         * Lengths in milliseconds. WEEK is 7 days, so 6 days 23 hours still reads in days.
         */
        val MINUTE = TimeUnit.MINUTES.toMillis(1)
        val HOUR = TimeUnit.HOURS.toMillis(1)
        val DAY = TimeUnit.DAYS.toMillis(1)
        val WEEK = TimeUnit.DAYS.toMillis(7)
    }
}

/**
 * True when start and end fall on the same calendar day of start's zone. The end of an all-day
 * event is exclusive, so one that ends at the next midnight still counts as a single day.
 */
fun isSingleDay(start: ZonedDateTime, end: ZonedDateTime, isAllDay: Boolean): Boolean {
    // end is moved into start's zone first, so both dates are read from one calendar.
    val lastMoment = end.withZoneSameInstant(start.zone).let {
        // One nanosecond back turns an exclusive midnight end into the day before: 1 May 00:00 to
        // 2 May 00:00 gives 1 May. An end not after start is kept as it is.
        if (isAllDay && it.isAfter(start)) it.minusNanos(1) else it
    }
    return lastMoment.toLocalDate() == start.toLocalDate()
}
