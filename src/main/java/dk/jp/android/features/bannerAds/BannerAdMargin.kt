/*
 * Serializable article content item holding only a CONTENT_TYPE code, which defaults to 21 when
 * absent.
 */
package dk.jp.android.features.bannerAds

import quasatix.ArticleContentItem
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class BannerAdMargin(
    @SerialName("CONTENT_TYPE") override val type: Int = 21
):ArticleContentItem
