/*
 * Logs consent debug and error messages to logcat under one tag through a single shared instance.
 */
package logging

import android.util.Log

/**
 * Writes consent messages to logcat.
 */
class AppLogger private constructor() : ConsentLogger {
    override fun log(message: String) {
        Log.d(TAG, message)
    }

    override fun error(message: String, cause: Throwable?) {
        Log.e(TAG, message, cause)
    }

    companion object {
        private const val TAG = "Consent"
        /**
         * The private constructor leaves this as the only instance.
         */
        private val instance = AppLogger()

        fun instance(): AppLogger = instance
    }
}
