package activityutils

import android.os.SystemClock

/** Runs an action only if the last accepted one is at least [intervalMillis] ago. */
class ClickDebouncer(private val intervalMillis: Long) {
    private var lastAccepted = 0L

    fun debounce(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastAccepted == 0L || now - lastAccepted >= intervalMillis) {
            lastAccepted = now
            action()
        }
    }
}
