/*
 * Declares one operation that merges the raw API settings, the service list, legal-basis
 * translations and a controller id into a single FrontpageDao.
 */
package app.settingsstore

import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import consent.FrontpageDao

interface SettingsStateBuilder {
    fun buildSettingsState(
        apiSettings: UsercentricsSettings,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization,
        controllerId: String,
    ): FrontpageDao
}
