/*
 * Appends a banner ad entry to contentList and marks its index in adMap as BANNER_AD, but only
 * when the banner has an alias and toBannerAdSize gives a size. Otherwise nothing is added and the
 * result is null.
 */
package app.articlelist2

import dk.jp.android.entities.capi.template.Banner
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.android.features.bannerAds.BannerAd
import dk.jp.android.features.bannerAds.BannerAds
import java.util.concurrent.ConcurrentHashMap
import app.articlelist.ArticleType

internal fun handleBannerAd(
    banner: Banner,
    adMap: ConcurrentHashMap<Int, ArticleType>,
    contentList: MutableList<ArticleListContent>
) = banner.alias?.let { alias ->
    banner.toBannerAdSize()?.let { bannerSize ->
        adMap[contentList.size] = ArticleType.BANNER_AD
        // Both BannerAd values use the alias for both arguments and the same single size.
        val bannerAds = BannerAds(
            BannerAd(alias, alias, listOf(bannerSize)),
            BannerAd(alias, alias, listOf(bannerSize))
        ).copyAds()
        contentList.add(bannerAds)
    }
}
