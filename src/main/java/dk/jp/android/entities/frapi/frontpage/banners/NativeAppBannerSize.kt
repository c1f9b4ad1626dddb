/*
 * Serializable width and height pair, plus a list conversion into BannerAdSize values.
 */
package dk.jp.android.entities.frapi.frontpage.banners

import dk.jp.android.features.bannerAds.BannerAdSize
import kotlinx.serialization.Serializable

@Serializable
data class NativeAppBannerSize(
        val height: Int?,
        val width: Int?
)

/**
 * Entries missing width or height are skipped: [(height=50, width=320), (height=null, width=300)]
 * gives one size, 320 by 50.
 */
fun List<NativeAppBannerSize>.toBannerAdSizeList() = mapNotNull { item ->
    val width = item.width?.toInt()
    val height = item.height?.toInt()

    width?.let { w ->
        height?.let { h ->
            BannerAdSize(w, h)
        }
    }
}
