/*
 * Converts a banner's size strings into a BannerAdSize.
 */
package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.features.bannerAds.BannerAdSize
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class Banner(
  val alias: String? = null,
  val size: BannerSize? = null
) {
  fun toBannerAdSize(): BannerAdSize? {
    // The result is null unless both width and height parse as integers: "320" and "50" give 320
    // by 50, while "auto" gives null.
    val width = size?.width?.toIntOrNull() ?: return null
    val height = size.height?.toIntOrNull() ?: return null
    return BannerAdSize(width, height)
  }
}
