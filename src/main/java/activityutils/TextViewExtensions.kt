/*
 * Removes any active text selection by copying the text into a new SpannableString, dropping its
 * selection, and setting it back. Views that are GONE and empty text are skipped, and errors are
 * logged rather than thrown.
 */
package activityutils

import android.text.Selection
import android.text.SpannableString
import android.view.View
import android.widget.TextView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog

fun TextView.clearSelection() {
    if (visibility == View.GONE) return

    if (text.isNullOrEmpty()) return

    try {
        // A start of -1 means nothing is selected, so the text is only replaced when a selection
        // exists.
        if (Selection.getSelectionStart(text) != -1) {
            val spannable = SpannableString(text)
            Selection.removeSelection(spannable)
            setText(spannable, TextView.BufferType.SPANNABLE)
        }
    } catch (e: Exception) {
        JPLog.logThrowable(Firebase.crashlytics, "TextViewExtensions", e)
    }
}
