/*
 * Holds optional small-screen and large-screen banner variants, serialized as an article content
 * item. It picks one variant by comparing screen width with a resource threshold, and it inflates
 * the banner view, retrying once with the application context. Its factory methods build new
 * BannerAds by passing each non-null variant through margin calls chosen for a placement; the
 * receiver is left unchanged.
 */
package dk.jp.android.features.bannerAds

import android.content.Context
import android.content.res.Resources
import android.view.LayoutInflater
import quasatix.ArticleContentItem
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.databinding.BannerAdViewBinding
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.common.JPLog
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import no.energiwatch.R
import app.viewstorage.ViewFactory

@Serializable
data class BannerAds(
    val smallScreen: BannerAd?,
    val largeScreen: BannerAd?
) : ArticleListContent(), ArticleContentItem, ViewFactory {
    /**
     * Type code 20 separates this item from BannerAdMargin's 21 under the same CONTENT_TYPE key.
     */
    @SerialName("CONTENT_TYPE")
    override val type: Int = 20

    /**
     * Widths strictly below the threshold pick smallScreen, so a threshold of 600 with width 600
     * picks largeScreen; the result is null if that variant is absent.
     */
    fun selectBanner(resources: Resources) = when {
        resources.configuration.screenWidthDp <
            resources.getInteger(R.integer.screenWidthDpForLargeWidthLayout) -> smallScreen
        else -> largeScreen
    }

    /**
     * Inflates with no parent and no attachment, so the caller must add the returned root to a
     * layout.
     */
    fun inflateView(context: Context) =
        BannerAdViewBinding.inflate(LayoutInflater.from(context), null, false).root

    /**
     * Returns null only when both attempts throw; only the second exception is logged.
     */
    override fun createView(context: Context): BannerAdViewCompat? =
        try {
            inflateView(context)
        } catch (e: Exception) {
            // Retry with the application context if inflating with the given one fails
            try {
                inflateView(context.applicationContext)
            } catch (e: Exception) {
                with(JPLog) { logThrowable(Firebase.crashlytics, "BannerAds", e, "") }
                null
            }
        }

    /**
     * Null variants stay null; this applies only the divider bottom margin.
     */
    fun copyAds() = BannerAds(
        smallScreen?.withSmallDividerBottomMargin(),
        largeScreen?.withSmallDividerBottomMargin(),
    )

    /**
     * The extra bottom margin is applied before the divider bottom margin.
     */
    fun forTopPlacement() = BannerAds(
        smallScreen?.withExtraBottomMargin()?.withSmallDividerBottomMargin(),
        largeScreen?.withExtraBottomMargin()?.withSmallDividerBottomMargin(),
    )

    /**
     * The extra top margin is applied, then the divider bottom margin.
     */
    fun trimAdsSecond() = BannerAds(
        smallScreen?.withExtraTopMargin()?.withSmallDividerBottomMargin(),
        largeScreen?.withExtraTopMargin()?.withSmallDividerBottomMargin(),
    )

    /**
     * Only the divider top margin is applied, with no extra margins.
     */
    fun forInlinePlacement() = BannerAds(
        smallScreen?.withSmallDividerTopMargin(),
        largeScreen?.withSmallDividerTopMargin(),
    )

}
