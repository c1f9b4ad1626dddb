/*
 * Serializable description of a banner slot: two inventory codes, allowed sizes and four margin
 * flags. The code used depends on the user's consent at call time, and the with helpers return
 * altered copies.
 */
package dk.jp.android.features.bannerAds

import android.content.Context
import consent.ConsentChecker
import kotlinx.serialization.Serializable

@Serializable
data class BannerAd(
    val inventoryCode: String?,
    val noConsentInventoryCode: String?,
    val bannerAdSizes: List<BannerAdSize>,
    val showExtraBottomMargin: Boolean = false,
    val showExtraTopMargin: Boolean = false,
    val showSmallDividerBottomMargin: Boolean = false,
    val showSmallDividerTopMargin: Boolean = false
) {
    /**
     * Consent is re-checked on every call, so the same instance can return either code; either may
     * be null.
     */
    fun getInventoryCode(context: Context): String? =
            if (ConsentChecker(context.applicationContext).consentState().hasConsent()) {
                inventoryCode
            } else {
                noConsentInventoryCode
            }

    // Resets both small divider margins.
    fun withExtraBottomMargin() = BannerAd(inventoryCode, noConsentInventoryCode, bannerAdSizes,
            showExtraBottomMargin = true, showExtraTopMargin = showExtraTopMargin)
    // Resets both small divider margins.
    fun withExtraTopMargin() = BannerAd(inventoryCode, noConsentInventoryCode, bannerAdSizes,
            showExtraBottomMargin = showExtraBottomMargin, showExtraTopMargin = true)
    /**
     * copy keeps every other field, unlike the extra-margin helpers above.
     */
    fun withSmallDividerBottomMargin() = this.copy(showSmallDividerBottomMargin = true)
    fun withSmallDividerTopMargin() = this.copy(showSmallDividerTopMargin = true)
}
