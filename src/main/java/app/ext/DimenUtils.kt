/*
 * Converts dp to pixels by multiplying by the display density; the Int variant truncates the
 * result.
 */
package app.ext

import android.content.Context

fun Float.dpToPx(context: Context) = this * context.resources.displayMetrics.density

fun Int.dpToPxInt(context: Context) = this.toFloat().dpToPx(context).toInt()
