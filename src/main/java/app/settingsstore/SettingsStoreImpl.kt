/*
 * Keeps one FrontpageDao in memory, replaces it with a copy of each successful facade response,
 * and answers load and CCPA queries from whatever state is current.
 */
package app.settingsstore

import com.usercentrics.sdk.errors.UsercentricsException
import consent.FrontpageDao
import facade.SettingsFacade

class SettingsStoreImpl(
    private val settingsFacade: SettingsFacade,
) : SettingsStore {
    override var settingsState: FrontpageDao = FrontpageDao()

    override fun fetchSettings(
        settingsId: String,
        jsonFileVersion: String,
        jsonFileLanguage: String,
        fileId: String?,
        callback: () -> Unit,
        onError: (UsercentricsException) -> Unit,
    ) {
        settingsFacade.fetchSettings(
            settingsId,
            jsonFileVersion,
            jsonFileLanguage,
            fileId,
            { settingsStateResponse ->
                this.settingsState = settingsStateResponse.copy()
                // State is assigned before callback runs, so the callback already sees the new
                // settings. Failures go straight to onError without touching settingsState.
                callback()
            },
            onError,
        )
    }

    override fun isLoaded(): Boolean = settingsState.isLoaded()

    override fun reset() {
        this.settingsState = FrontpageDao()
    }

    override fun getCcpaEnabled(): Boolean? = settingsState.ccpaSettings?.g()

    /**
     * A missing ccpaSettings yields false here, while getCcpaEnabled returns null for the same
     * case.
     */
    override fun isCcpaPrivacyModeEnabled(): Boolean = settingsState.ccpaSettings?.p() == true
}
