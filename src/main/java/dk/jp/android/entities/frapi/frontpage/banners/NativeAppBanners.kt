/*
 * Serializable holder for optional small- and large-screen banner items, which toBannerAds turns
 * into one BannerAds pair.
 */
package dk.jp.android.entities.frapi.frontpage.banners

import dk.jp.android.features.bannerAds.BannerAds
import kotlinx.serialization.Serializable

@Serializable
data class NativeAppBanners(
    val smallScreen: NativeAppBannerItem?,
    val largeScreen: NativeAppBannerItem?,
) {
    fun toBannerAds(): BannerAds? {
        val smallAd = smallScreen?.toBannerAd()
        val largeAd = largeScreen?.toBannerAd()

        // Returns null only when neither side yields an ad; if only one side converts, BannerAds
        // still gets built with the other slot null.
        return if (smallAd == null && largeAd == null) {
            null
        } else {
            BannerAds(
                smallAd,
                largeAd,
            )
        }
    }
}
