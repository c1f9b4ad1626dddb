/*
 * Groups the loaded consent settings, services, legal-basis texts, active framework and user
 * location for the consent UI.
 */
package app.consent.ui

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import enums.ConsentFramework

/**
 * categories is read from settings once, when the object is built, and is not looked up again on
 * each access.
 */
data class UsercentricsCMPData(

  val settings: UsercentricsSettings,

  val services: List<UsercentricsService>,

  val legalBasis: LegalBasisLocalization,

  val activeVariant: ConsentFramework,

  val userLocation: UsercentricsLocation,
) {
    /**
     * The categories of the settings, or an empty list when none are set.
     */
    val categories: List<UsercentricsCategory> = settings.categories
        ?: listOf()
}
