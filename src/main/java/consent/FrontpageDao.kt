package consent

import com.usercentrics.sdk.v2.settings.data.CCPASettings
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

/**
 * The consent settings state the settings store holds (unrelated to the app's Room DAOs); empty until loaded.
 */
data class FrontpageDao(
    val settings: UsercentricsSettings? = null,
    val services: List<UsercentricsService> = emptyList(),
    val translations: LegalBasisLocalization? = null,
    val controllerId: String = "",
    val ccpaSettings: CCPASettings? = null,
) {
    fun isLoaded(): Boolean = settings != null
}
