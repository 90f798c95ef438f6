// Stand-in for the consent SDK's time helpers (Timestamp, TimeUtils), which no registry serves.
package com.usercentrics.sdk.core.time

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

/** A point in time in epoch milliseconds; the no-argument form is now. */
public class Timestamp(private val timestampMs: Long = System.currentTimeMillis()) {

    public fun millis(): Long = timestampMs

    public fun plusDays(days: Int): Timestamp = Timestamp(timestampMs + TimeUnit.DAYS.toMillis(days.toLong()))

    /** This time minus the other, in milliseconds. */
    public fun diff(other: Timestamp): Long = timestampMs - other.timestampMs

    /** Negative, zero or positive as this time is before, equal to or after the other. */
    public fun compareWith(other: Timestamp): Int = timestampMs.compareTo(other.timestampMs)

    /** Local date and time, e.g. "24.12.2024, 18:30". */
    public fun format(): String = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.ROOT).format(Date(timestampMs))
}

public class TimeUtils {
    /** Now, in epoch milliseconds. */
    public fun currentTimestamp(): Long = System.currentTimeMillis()
}
