package consent

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject

/**
 * A service as the consent layers show it: its category, whether it is essential, the user's decision and what
 * it stores on the device.
 */
data class ConsentService(
    val id: String,
    val name: String,
    val categorySlug: String,
    val isEssential: Boolean,
    val consent: ServiceConsent,
    val cookieMaxAgeSeconds: Long? = null,
    val usesNonCookieAccess: Boolean? = null,
    val deviceStorageDisclosureUrl: String? = null,
    val deviceStorage: ConsentDisclosureObject? = null,
) {
    data class ServiceConsent(val status: Boolean)
}
