/*
 * Pairs the phone and tablet banner blocks of an article template into ad slots. toBannerAdsList
 * keeps only BANNER blocks from each list, walks both lists by index, and turns the first banner
 * of each block into a BannerAd through Banner.toBannerAdSize. A side stays null when its block,
 * alias or parsable size is missing.
 */
package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.features.bannerAds.BannerAd
import dk.jp.android.features.bannerAds.BannerAds
import kotlinx.serialization.Serializable
import kotlin.math.max

@IgnoreExtraProperties
@Serializable
data class ArticleTemplate(
  override var blocks: List<BlockItem>? = null,
  override var blocksTablet: List<BlockItem>? = null,
  override val metadata: TemplateMetadata? = null
) : WidthDependentTemplateInterface {
  fun toBannerAdsList(): List<BannerAds> {
    val phoneBlocks = this.blocks?.filter { it?.blockType == BlockType.BANNER } ?: listOf()
    val tabletBlocks = this.blocksTablet?.filter { it?.blockType == BlockType.BANNER } ?: listOf()

    // With 3 phone and 1 tablet banner blocks, three slots result, and the last two have a null
    // largeScreen.
    val max = max(phoneBlocks.count(), tabletBlocks.count())

    val bannerAdses = mutableListOf<BannerAds>()
    for (i in 0 until max) {
      val phoneBanner = phoneBlocks.getOrNull(i)?.banners?.firstOrNull()
      val tabletBanner = tabletBlocks.getOrNull(i)?.banners?.firstOrNull()

      bannerAdses.add(BannerAds(
        smallScreen = phoneBanner?.alias?.let { a -> phoneBanner.toBannerAdSize()?.let { s -> BannerAd(a, a, listOf(s)) } },
        largeScreen = tabletBanner?.alias?.let { a -> tabletBanner.toBannerAdSize()?.let { s -> BannerAd(a, a, listOf(s)) } }
      ))
    }

    return bannerAdses
  }
}
