/*
 * Serializable banner width and height; both are required integers without defaults.
 */
package dk.jp.android.features.bannerAds

import kotlinx.serialization.Serializable

@Serializable
data class BannerAdSize (
    val bannerWidth: Int,
    val bannerHeight: Int,
)
