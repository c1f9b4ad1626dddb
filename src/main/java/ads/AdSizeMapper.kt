/*
 * Converts each BannerAdSize to an SDK AdSize of the same width and height, keeping the order.
 */
package ads

import com.appnexus.opensdk.AdSize
import dk.jp.android.features.bannerAds.BannerAdSize

object AdSizeMapper {
    fun getAdSizes(sizes: List<BannerAdSize>): ArrayList<AdSize> =
        sizes.mapTo(ArrayList()) { AdSize(it.bannerWidth, it.bannerHeight) }
}
