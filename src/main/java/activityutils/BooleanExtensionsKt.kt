/*
 * Converts Booleans to View visibility constants and to yes/no strings.
 */
package activityutils

import android.view.View

fun Boolean.toVisibility(): Int =
    when (this) {
        true -> View.VISIBLE
        else -> View.GONE
    }

fun Boolean.yesNoString(): String = if (this) "yes" else "no"
