/*
 * Static logging helpers gated by one build config flag. When logging is on, messages go to Logcat
 * under the given tag, or a default tag when none is given. When it is off, the level helpers do
 * nothing, and only logThrowable reports, sending the throwable and any non-blank extra message to
 * Crashlytics.
 */
package dk.jp.common

import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics
import config.LoggingConfig

class JPLog {
    companion object {

        private const val defaultTag = "JPLog"

        private val enableLogging = LoggingConfig.ENABLE_LOGGING
        fun logThrowable(
            crashlytics: FirebaseCrashlytics?,
            tag: String?,
            throwable: Throwable,
            extraMessage: String = ""
        ) {

            // Builds with logging on print the throwable locally and skip Crashlytics, so
            // exceptions are recorded there only when logging is off.
            if (enableLogging) {
                logDebug(tag, "$extraMessage\n${throwable.message}", throwable)
                return
            }

            crashlytics?.apply {
                if (extraMessage.isNotBlank()) log(extraMessage)
                recordException(throwable)
            }
        }

        fun logDebug(
            tag: String?,
            message: String,
            throwable: Throwable? = null
        ) {
            // The elvis fallback belongs to the if's body, so with logging off neither call runs.
            if (enableLogging) throwable?.let {
                Log.d(tag ?: defaultTag, message, throwable)
            } ?: Log.d(tag ?: defaultTag, message)
        }

        fun logError(
            tag: String?,
            message: String,
            throwable: Throwable? = null
        ) {
            if (enableLogging) Log.e(tag ?: defaultTag, message, throwable)
        }

        fun logWarning(
            tag: String?,
            message: String,
            throwable: Throwable? = null
        ) {
            if (enableLogging) Log.w(tag ?: defaultTag, message, throwable)
        }

        fun logInfo(
            tag: String?,
            message: String,
            throwable: Throwable? = null
        ) {
            if (enableLogging) Log.i(tag ?: defaultTag, message, throwable)
        }

        fun logInfoWithTag(
            tag: String?,
            message: String,
            throwable: Throwable? = null
        ) {
            if (enableLogging) Log.i(tag ?: defaultTag, message, throwable)
        }
    }
}
