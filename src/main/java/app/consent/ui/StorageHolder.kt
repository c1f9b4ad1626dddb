/*
 * Process-wide singleton holding one consent storage and one settings storage; clearStorages
 * clears consent first, then settings.
 */
package app.consent.ui

import storage.ConsentStorage
import storage.SettingsStorage

object StorageHolder {
    val consentStorage = ConsentStorage()
    val settingsStorage = SettingsStorage()

    fun clearStorages() {
        consentStorage.clear()
        settingsStorage.clear()
    }
}
