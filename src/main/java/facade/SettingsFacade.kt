package facade

import com.usercentrics.sdk.errors.UsercentricsException
import consent.FrontpageDao

/**
 * Loads the consent settings state for one settings id, version and language.
 */
interface SettingsFacade {
    fun fetchSettings(
        settingsId: String,
        jsonFileVersion: String,
        jsonFileLanguage: String,
        fileId: String?,
        onSuccess: (FrontpageDao) -> Unit,
        onError: (UsercentricsException) -> Unit,
    )
}
