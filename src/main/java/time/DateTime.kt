/*
 * Holds one instant in epoch milliseconds and never changes it. plusMonths returns a new instance,
 * and comparisons order by the instant.
 */
package time

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A point in time in milliseconds since the epoch; now when not given.
 */
class DateTime(private val millis: Long = System.currentTimeMillis()) : Comparable<DateTime> {

    /**
     * Returns the stored instant, not the current time.
     */
    fun now(): Long = millis

    /**
     * Calendar month arithmetic in the default time zone clamps the day: 31 January plus one month
     * lands on the last day of February.
     */
    fun plusMonths(months: Int): DateTime {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = millis
        calendar.add(Calendar.MONTH, months)
        return DateTime(calendar.timeInMillis)
    }

    fun format(): String = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault()).format(Date(millis))

    override fun compareTo(other: DateTime): Int = millis.compareTo(other.millis)
}
