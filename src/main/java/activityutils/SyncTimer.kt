/*
 * Decides whether a sync is due from an in-memory start time, an in-memory last attempt and a last
 * sync time stored in default preferences. isSyncDue measures from the later sync time to
 * startTime, not to now, so callers refresh it with markStart first.
 */
package activityutils

import android.content.SharedPreferences
import dk.jp.android.app.JpApplication
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes

object SyncTimer {

    private val INTERVAL = 5.minutes
    private var startTime = now()
    private var lastSyncAttempt: Long? = null

    fun now() = System.currentTimeMillis()

    fun recordAttempt() {
        lastSyncAttempt = now()
    }

    fun markStart() {
        startTime = now()
    }

    private fun getLastSyncTimestamp() = prefs.getLong(LAST_SYNC_KEY, 0)

    private val prefs: SharedPreferences
        get() = JpApplication.instance.defaultPreferences

    fun saveNow() {
        saveSyncTimestamp(now())
    }

    private fun saveSyncTimestamp(timestamp: Long) {
        prefs.edit().putLong(LAST_SYNC_KEY, timestamp).apply()
    }

    // Due when the start time lies at least INTERVAL after the latest sync or sync attempt
    fun isSyncDue(): Boolean {
        // With no attempt and nothing stored, both fall back to 0, so any start time makes the
        // sync due.
        val last = maxOf(lastSyncAttempt ?: 0L, getLastSyncTimestamp()).milliseconds
        return startTime.milliseconds - last >= INTERVAL
    }

    private const val LAST_SYNC_KEY = "SYNC_TIMESTAMP"
}
