// Stand-in for the ad SDK's banner view and its listener types (not served here): a banner view
// that asks no server, shows a plain placeholder of the first requested size and reports it
// loaded to its listener.
package com.appnexus.opensdk

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class AdSize(val width: Int, val height: Int)

enum class ANClickThroughAction { RETURN_URL }

enum class AdType { BANNER }

interface NativeAdResponse

class ANAdResponseInfo(
    val creativeId: String? = null,
    val adType: AdType? = null,
    val tagId: String? = null,
    val contentSource: String? = null,
    val networkName: String? = null,
    val auctionId: String? = null,
    val cpm: Double = 0.0,
    val cpmPublisherCurrency: Double = 0.0,
    val publisherCurrencyCode: String? = null,
)

class ResultCode(val code: Int, val message: String) {
    companion object {
        const val SUCCESS = 0
        const val NETWORK_ERROR = 3
        const val UNABLE_TO_FILL = 4
    }
}

interface AdListener {
    fun onAdLoaded(adView: AdView?)
    fun onAdLoaded(nativeAdResponse: NativeAdResponse?)
    fun onAdRequestFailed(adView: AdView?, resultCode: ResultCode?)
    fun onAdExpanded(adView: AdView?)
    fun onAdCollapsed(adView: AdView?)
    fun onAdClicked(adView: AdView?)
    fun onAdClicked(adView: AdView?, clickUrl: String?)
    fun onAdImpression(adView: AdView?)
    fun onLazyAdLoaded(adView: AdView?)
}

abstract class AdView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {
    var trafficSourceCode: String? = null
    var placementID: String? = null
    var adResponseInfo: ANAdResponseInfo? = null
        protected set
}

open class BannerAdView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AdView(context, attrs, defStyleAttr) {

    enum class AdAlignment { CENTER }

    private var adSizes: List<AdSize> = emptyList()
    private var listener: AdListener? = null
    var inventoryCode: String? = null
        private set
    var memberID: Int = 0
        private set

    fun setAdSizes(sizes: List<AdSize>) { adSizes = sizes }
    fun setPublisherId(publisherId: Int) = Unit
    fun setInventoryCodeAndMemberID(memberId: Int, inventoryCode: String) {
        memberID = memberId
        this.inventoryCode = inventoryCode
    }
    fun setAdAlignment(alignment: AdAlignment) = Unit
    fun setResizeAdToFitContainer(resize: Boolean) = Unit
    /**
     * The interval is ignored, so the banner never refreshes; the SDK reloads at this interval.
     */
    fun setAutoRefreshInterval(interval: Int) = Unit
    fun setClickThroughAction(action: ANClickThroughAction) = Unit
    fun setAdListener(listener: AdListener?) { this.listener = listener }

    /** Shows a grey box of the first requested size and reports it loaded and seen. */
    fun loadAd(): Boolean {
        // Only the inventory code counts; a view with just placementID set loads nothing, whereas
        // the SDK also accepts a placement ID.
        val code = inventoryCode ?: return false
        val size = adSizes.firstOrNull() ?: return false
        val density = resources.displayMetrics.density
        removeAllViews()
        addView(View(context).apply { setBackgroundColor(Color.LTGRAY) },
            LayoutParams((size.width * density).toInt(), (size.height * density).toInt()))
        adResponseInfo = ANAdResponseInfo(tagId = code, adType = AdType.BANNER)
        // Both callbacks run before loadAd returns; the SDK fetches the ad over the network and
        // reports later.
        listener?.onAdLoaded(this)
        listener?.onAdImpression(this)
        return true
    }

    fun activityOnResume() = Unit
    fun activityOnPause() = Unit
    fun activityOnDestroy() = destroy()
    fun destroy() {
        listener = null
        removeAllViews()
    }
}
