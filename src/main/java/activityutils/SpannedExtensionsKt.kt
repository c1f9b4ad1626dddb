package activityutils

import android.text.SpannableStringBuilder
import android.text.Spanned

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase

import dk.jp.common.JPLog

@Suppress("WeakerAccess") // public API
/**
 * Create a new Spanned that is trimmed of leading and trailing whitespaces and non-breaking spaces.
 *
 * **Note:** An exception is caught and logged if the trim fails. In this case, the original
 * Spanned object is returned, as trimming is considered non-essential to displaying the Spanned.
 *
 * @param [this] The original Spanned
 * @return A trimmed Spanned, or the original Spanned if an exception was thrown
 */
fun Spanned.trimSpanned(): Spanned {

    try {
        // Works on a copy so the receiver is never altered. Deleting ranges keeps spans on the
        // remaining text.
        val m = SpannableStringBuilder(this)
        val len = m.length
        var st = 0
        while (st < len && (m[st].isWhitespace() ||
                    m[st] == '\u00A0')) {
            st++
        }

        // Empty or all-whitespace input returns a new empty builder, and all spans are dropped.
        if (st == len) {
            // if everything is whitespace, then just return an empty Spanned
            return SpannableStringBuilder()
        }

        if (st > 0) {
            m.delete(0,st)
        }

        var en = m.length

        // leading part is already removed, so scan back to the start of the remaining text
        while (en > 0 && (m[en-1].isWhitespace() ||
                    m[en-1] == '\u00A0')) {
            en--
        }

        // Trailing whitespace or U+00A0 is cut from en to the end.
        if (m.length > en) {
            m.delete(en, m.length)
        }

        return m
    } catch (e: Exception) {
        JPLog.logThrowable(Firebase.crashlytics, "Spanned.trimSpanned()", e,
            "failed to trim Spanned: ")
    }
    // Reached only when trimming threw.
    return this
}
