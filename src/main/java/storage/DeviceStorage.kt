package storage

import android.content.SharedPreferences

/**
 * Consent timestamps and preferences kept on the device.
 */
interface DeviceStorage {
    val lastConsentTimestamp: Long?

    val lastTcfTimestamp: Long?

    fun getPreferences(): SharedPreferences

    fun setLastUpdate(timestamp: Long)
}
