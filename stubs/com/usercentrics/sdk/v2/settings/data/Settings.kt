// Stand-in for the Usercentrics SDK's settings data (not served). Short member names (g(), p() ...) are the names
// the app's code calls them by.
package com.usercentrics.sdk.v2.settings.data

data class UsercentricsCategory(val categorySlug: String, val label: String, val description: String? = null, val isEssential: Boolean = false)

data class UsercentricsService(val templateId: String, val name: String, val categorySlug: String, val version: String = "")

data class CCPASettings(val enabled: Boolean? = null, val privacyModeEnabled: Boolean = false) {
    fun g(): Boolean? = enabled
    fun p(): Boolean = privacyModeEnabled
}

data class UsercentricsSettings(
    val settingsId: String,
    val version: String,
    val language: String,
    val categories: List<UsercentricsCategory>? = null,
)

/** A service's device storage disclosure, as its JSON gives it. */
@kotlinx.serialization.Serializable
data class ConsentDisclosureObject(val disclosures: List<ConsentDisclosure> = emptyList())

@kotlinx.serialization.Serializable
data class ConsentDisclosure(val identifier: String? = null, val type: String? = null, val name: String? = null, val maxAgeSeconds: Long? = null, val domain: String? = null, val purposes: List<Int> = emptyList())
