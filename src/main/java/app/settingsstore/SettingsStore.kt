/*
 * Contract for holding the current FrontpageDao. fetchSettings loads it asynchronously, reset
 * clears it, and the query methods read whatever state is held at call time.
 */
package app.settingsstore

import com.usercentrics.sdk.errors.UsercentricsException
import consent.FrontpageDao

interface SettingsStore {
    var settingsState: FrontpageDao

    fun fetchSettings(
        settingsId: String,
        jsonFileVersion: String,
        jsonFileLanguage: String,
        fileId: String?,
        callback: () -> Unit,
        onError: (UsercentricsException) -> Unit,
    )

    fun isLoaded(): Boolean

    fun reset()

    fun getCcpaEnabled(): Boolean?

    fun isCcpaPrivacyModeEnabled(): Boolean
}
