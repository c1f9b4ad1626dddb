/*
 * Serializable banner slot that converts to a BannerAd, dropping items that lack sizes or lack
 * both inventory ids.
 */
package dk.jp.android.entities.frapi.frontpage.banners

import dk.jp.android.features.bannerAds.BannerAd
import kotlinx.serialization.Serializable

@Serializable
data class NativeAppBannerItem(
        val inventoryId: String?,
        val noConsentInventoryId: String?,
        val sizes: List<NativeAppBannerSize>?
) {
    fun toBannerAd(): BannerAd? {
        // Only a null sizes list returns null here; an empty list, or one whose entries are all
        // incomplete, still produces a BannerAd with no sizes.
        val sizes = sizes?.toBannerAdSizeList() ?: return null
        // A single null inventory id is allowed and is passed through.
        return if (inventoryId == null && noConsentInventoryId == null) null else BannerAd(inventoryId, noConsentInventoryId, sizes)
    }
}
