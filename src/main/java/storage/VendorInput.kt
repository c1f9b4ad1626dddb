package storage

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject
import texts.Labels

/**
 * What a vendor or service stores on the device, as its details row shows it.
 */
data class VendorInput(
    val cookieMaxAgeSeconds: Long?,
    val usesNonCookieAccess: Boolean?,
    val deviceStorageDisclosureUrl: String?,
    val deviceStorage: ConsentDisclosureObject?,
    val usesCookies: Boolean,
    val cookieRefresh: Boolean?,
    val labels: Labels.StorageLabels,
)
