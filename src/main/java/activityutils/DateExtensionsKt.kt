package activityutils

import android.text.format.DateUtils

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dk.jp.common.JPLog

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Tekst som beskriver tiden som har passert siden datoen.
 *
 * Hvis datoen er i dag eller i går, brukes DateUtils.getRelativeTimeSpanString() i forhold til <nå>.
 * Ellers returneres datoen formatert som dd.MM.yyyy.
 *
 * @return En relativ streng for datoen, eller null ved feil
 *
 * @see DateUtils.getRelativeTimeSpanString
 */
fun Date.toRelativeString(): String? {
    // Today and yesterday use DateUtils relative text at day resolution. Older dates use
    // dd.MM.yyyy in the default locale. Any exception is logged and gives null.
    return try {
        val currentTimeMillis = System.currentTimeMillis()
        val isTodayOrYesterday = isTodayOrYesterday(currentTimeMillis)

        if (isTodayOrYesterday) {
            DateUtils.getRelativeTimeSpanString(this.time, currentTimeMillis, DateUtils.DAY_IN_MILLIS, 0).toString()
        } else {
            val SHORT_DATE_FORMAT_PATTERN = "dd.MM.yyyy"
            SimpleDateFormat(SHORT_DATE_FORMAT_PATTERN, Locale.getDefault()).format(this.time)
        }
    } catch (e: Exception) {
        JPLog.logInfoWithTag("Article", "Error parsing relativeDate using $this")
        Firebase.crashlytics.recordException(e)
        null // Returnerer null ved feil
    }
}

/**
 * Compares day-of-year and year in the default time zone. For example, 31 Dec and 1 Jan of the
 * next year differ in both.
 */
fun Date.isSameDay(testDate: Long): Boolean {
    val calendar = Calendar.getInstance()
    calendar.time = Date(testDate)
    val currentCalendar = Calendar.getInstance()
    currentCalendar.time = this
    return calendar.get(Calendar.DAY_OF_YEAR) == currentCalendar.get(Calendar.DAY_OF_YEAR) && (
            currentCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
}

fun Date.isTodayOrYesterday(now: Long): Boolean {
    // "Yesterday" is now minus 24 hours. A date later than today matches neither check.
    return this.isSameDay(now) || this.isSameDay(now - DateUtils.DAY_IN_MILLIS)
}
