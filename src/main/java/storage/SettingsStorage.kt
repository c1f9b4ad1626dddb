package storage

import consent.FrontpageDao

/**
 * The consent settings state kept for this process.
 */
class SettingsStorage {
    var settingsState: FrontpageDao? = null

    fun clear() {
        settingsState = null
    }
}
