/*
 * Converts between milliseconds and seconds; toSeconds truncates, so 1999 becomes 1.
 */
package app.util

fun Long.toSeconds(): Long = this / 1000
fun Long.toMillis(): Long = this * 1000
