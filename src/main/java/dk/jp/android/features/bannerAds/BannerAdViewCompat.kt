/*
 * Wraps the AppNexus banner view so it can be stored and reused through the StorageView hooks it
 * overrides. setContent accepts only BannerAds, runs a chain of checks and configures the view;
 * attach then requests an ad while the state is UNINITIATED or HIDE. SDK callbacks arrive at
 * BannerAdListener, which moves the shared adState and pushes each new state to a ViewStorageHost
 * found four parents up. After a load, the ad's WebView gets a chrome client that forwards to the
 * one already there, but also turns JavaScript console errors into an ERROR state and a crash
 * report.
 */
package dk.jp.android.features.bannerAds

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.ViewParent
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import activityutils.DependencyHolder
import activityutils.activityOrNull
import activityutils.openUri
import activityutils.parseUriOrNull
import app.viewstorage.StorageView
import app.viewstorage.ViewFactory
import app.viewstorage.ViewStorageHost
import ads.AdSizeMapper
import ads.AdState
import androidx.webkit.WebViewCompat
import androidx.webkit.WebViewFeature
import com.appnexus.opensdk.ANClickThroughAction
import com.appnexus.opensdk.AdListener
import com.appnexus.opensdk.AdView
import com.appnexus.opensdk.BannerAdView
import com.appnexus.opensdk.NativeAdResponse
import com.appnexus.opensdk.ResultCode
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import config.AppConfig
import kotlinx.coroutines.flow.MutableStateFlow

class BannerAdViewCompat @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BannerAdView(context.activityOrNull ?: context, attrs, defStyleAttr), StorageView {

    /**
     * Looks for the host exactly four parents up. A missing parent at any level, or an ancestor
     * that is not a ViewStorageHost, yields null, so callers must accept that no host is told of a
     * state change.
     */
    private fun getRecyclerViewViewStorageViewFrame(): ViewStorageHost? {
        return try {
            parent?.parent?.parent?.parent as? ViewStorageHost
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, "BannerAdViewCompat", e, "")
            null
        }
    }

    /**
     * One listener is made per successful loadBannerAd. It keeps the content, the selected banner
     * and the inventory code actually used, so every log line and state update refers to that
     * request.
     */
    inner class BannerAdListener(private val ads: BannerAds, private val ad: BannerAd, private val chosenInventoryCode: String) : AdListener {
        override fun onAdClicked(adView: AdView?) {
            JPLog.logDebug("BannerAdViewCompat", "bannerAd onAdClicked.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}")
        }

        /**
         * loadBannerAd sets the RETURN_URL click-through action, so this overload receives the
         * click URL and opens it itself. An unparsable URL or a missing activity silently does
         * nothing, and any exception from opening it is logged rather than thrown into the SDK.
         */
        override fun onAdClicked(adView: AdView?, clickUrl: String?) {
            JPLog.logDebug("BannerAdViewCompat", "bannerAd onAdClicked with String.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}\nclickUrl: $clickUrl")
            try {
                clickUrl?.parseUriOrNull()?.let { uri ->
                    context.activityOrNull?.openUri(uri)
                }
            } catch (e: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, "BannerAdViewCompat", e)
            }
        }

        /**
         * A collapse moves the state to HIDE, which makes the next attach request a fresh ad.
         */
        override fun onAdCollapsed(adView: AdView?) {
            updateStatus(ads, AdState.HIDE)
            JPLog.logDebug("BannerAdViewCompat", "bannerAd onAdCollapsed.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}")
        }

        override fun onAdExpanded(adView: AdView?) {
            updateStatus(ads, AdState.SHOW)
            JPLog.logDebug("BannerAdViewCompat", "bannerAd onAdExpanded.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}")
        }

        /**
         * An impression marks the ad as SHOW; the sizes are logged to help trace layout problems
         * with the rendered creative.
         */
        override fun onAdImpression(adView: AdView?) {
            updateStatus(ads, AdState.SHOW)
            JPLog.logDebug("BannerAdViewCompat", "bannerAd onAdImpression.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}\nadView width: ${adView?.width}\nadView height: ${adView?.height}\nadView measuredHeight: ${adView?.measuredHeight}")
        }

        /**
         * The creative is expected in a WebView as the first child; any other child type, or a
         * failure to read it, leaves the chrome client untouched. The client already installed is
         * kept as the delegate only when the WebView library supports reading it; otherwise the
         * base WebChromeClient defaults answer every callback.
         */
        override fun onAdLoaded(adView: AdView?) {
            val webView = try {
                adView?.getChildAt(0) as? WebView
            } catch (ignored: Exception) {
                null
            }
            webView?.apply {
                webChromeClient = DelegatingWebChromeClient(adView, if (WebViewFeature.isFeatureSupported("GET_WEB_CHROME_CLIENT")) WebViewCompat.getWebChromeClient(this) else null)
            }

            JPLog.logDebug("BannerAdViewCompat", "bannerAd onAdLoaded.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}\nadView width: ${adView?.width}\nadView height: ${adView?.height}\nadView measuredHeight: ${adView?.measuredHeight}")
        }

        override fun onAdLoaded(nativeAdResponse: NativeAdResponse?) {
            JPLog.logDebug("BannerAdViewCompat", "bannerAd onAdLoaded.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\nnativeAdResponse: $nativeAdResponse")
        }

        /**
         * A null resultCode falls into the else branch, so it counts as an unknown error.
         */
        override fun onAdRequestFailed(adView: AdView?, resultCode: ResultCode?) {
            when (resultCode?.code) {
                // No fill and network failures are treated as expected outcomes: the ad is hidden
                // and only a debug line is written, with no crash report.
                ResultCode.NETWORK_ERROR, ResultCode.UNABLE_TO_FILL -> {
                    // Network error or no fill, hide view and log
                    updateStatus(ads, AdState.HIDE)
                    JPLog.logDebug("BannerAdViewCompat", "bannerAd onAdRequestFailed.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}\nresultCode message: ${resultCode.message}")
                }

                ResultCode.SUCCESS -> {
                    // Nothing to do
                }

                else -> {
                    // Unknown error, mark as error and report
                    updateStatus(ads, AdState.ERROR)
                    // fillInStackTrace records the current call stack in the reported exception,
                    // so the report shows where the callback came from although nothing was
                    // thrown.
                    JPLog.logThrowable(Firebase.crashlytics, "BannerAdViewCompat", RuntimeException("bannerAd onAdRequestFailed.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}\nresultCode message: ${resultCode?.message}").fillInStackTrace())
                }
            }
        }

        /**
         * Same chrome-client wrapping as onAdLoaded, applied to ads that finished loading lazily.
         */
        override fun onLazyAdLoaded(adView: AdView?) {
            val webView = try {
                adView?.getChildAt(0) as? WebView
            } catch (ignored: Exception) {
                null
            }
            webView?.apply {
                webChromeClient = DelegatingWebChromeClient(adView, if (WebViewFeature.isFeatureSupported("GET_WEB_CHROME_CLIENT")) WebViewCompat.getWebChromeClient(this) else null)
            }

            JPLog.logDebug("BannerAdViewCompat", "bannerAd onLazyAdLoaded.\ninventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\ntrafficSourceCode: ${adView?.trafficSourceCode}")
        }

        /**
         * Each override forwards to the wrapped client when there is one and to WebChromeClient's
         * own behaviour otherwise. onConsoleMessage is the only callback with extra behaviour, so
         * the creative's dialogs, windows, permissions and file choosers keep working as before
         * the wrap.
         */
        inner class DelegatingWebChromeClient(private val adView: AdView?, private val delegate: WebChromeClient?) : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (delegate != null) {
                    delegate.onProgressChanged(view, newProgress)
                } else {
                    super.onProgressChanged(view, newProgress)
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                if (delegate != null) {
                    delegate.onReceivedTitle(view, title)
                } else {
                    super.onReceivedTitle(view, title)
                }
            }

            override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
                if (delegate != null) {
                    delegate.onReceivedIcon(view, icon)
                } else {
                    super.onReceivedIcon(view, icon)
                }
            }

            override fun onReceivedTouchIconUrl(view: WebView?, url: String?, precomposed: Boolean) {
                if (delegate != null) {
                    delegate.onReceivedTouchIconUrl(view, url, precomposed)
                } else {
                    super.onReceivedTouchIconUrl(view, url, precomposed)
                }
            }

            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                if (delegate != null) {
                    delegate.onShowCustomView(view, callback)
                } else {
                    super.onShowCustomView(view, callback)
                }
            }

            override fun onHideCustomView() {
                if (delegate != null) {
                    delegate.onHideCustomView()
                } else {
                    super.onHideCustomView()
                }
            }

            override fun onCreateWindow(view: WebView?, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message?): Boolean {
                return if (delegate != null) {
                    delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                } else {
                    super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
                }
            }

            override fun onRequestFocus(view: WebView?) {
                if (delegate != null) {
                    delegate.onRequestFocus(view)
                } else {
                    super.onRequestFocus(view)
                }
            }

            override fun onCloseWindow(window: WebView?) {
                if (delegate != null) {
                    delegate.onCloseWindow(window)
                } else {
                    super.onCloseWindow(window)
                }
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return if (delegate != null) {
                    delegate.onJsAlert(view, url, message, result)
                } else {
                    super.onJsAlert(view, url, message, result)
                }
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return if (delegate != null) {
                    delegate.onJsConfirm(view, url, message, result)
                } else {
                    super.onJsConfirm(view, url, message, result)
                }
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                return if (delegate != null) {
                    delegate.onJsPrompt(view, url, message, defaultValue, result)
                } else {
                    super.onJsPrompt(view, url, message, defaultValue, result)
                }
            }

            override fun onJsBeforeUnload(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return if (delegate != null) {
                    delegate.onJsBeforeUnload(view, url, message, result)
                } else {
                    super.onJsBeforeUnload(view, url, message, result)
                }
            }

            /**
             * Any console message at ERROR level marks this ad ERROR, which makes isVisible return
             * false, and sends a report with the SDK's response details. Lower levels are only
             * forwarded.
             */
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                if (cm.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    updateStatus(ads, AdState.ERROR)
                    JPLog.logThrowable(Firebase.crashlytics, TAG, IllegalArgumentException("AdWebView failed with an ${cm.messageLevel()} : ${cm.message()} at ${cm.sourceId()} : ${cm.lineNumber()}\n" + "publisherId: ${AppConfig.appNexus_publisherId}\nmemberId: ${AppConfig.appNexus_memberId}\n" + "inventoryCode: ${ad.inventoryCode}\nnoConsentInventoryCode: ${ad.noConsentInventoryCode}\nchosenInventoryCode: $chosenInventoryCode\nplacementId: ${adView?.placementID}\ncreativeId: ${adView?.adResponseInfo?.creativeId}\nadType: ${adView?.adResponseInfo?.adType?.name}\ntagId: ${adView?.adResponseInfo?.tagId}\ncontentSource: ${adView?.adResponseInfo?.contentSource}\nnetworkName: ${adView?.adResponseInfo?.networkName}\nauctionId: ${adView?.adResponseInfo?.auctionId}\ncpm: ${adView?.adResponseInfo?.cpm}\ncpmPublisherCurrency: ${adView?.adResponseInfo?.cpmPublisherCurrency}\npublisherCurrencyCode: ${adView?.adResponseInfo?.publisherCurrencyCode}\n").fillInStackTrace())
                }
                // With no delegate the message is reported as handled; returning true stops the
                // WebView from logging it itself.
                return if (delegate != null) {
                    delegate.onConsoleMessage(cm)
                } else {
                    true
                }
            }

            /**
             * A null poster from the delegate also falls through to the default, so this never
             * returns the delegate's null while a default exists.
             */
            override fun getDefaultVideoPoster(): Bitmap? {
                var poster: Bitmap? = null

                if (delegate != null) {
                    poster = delegate.defaultVideoPoster
                }
                return poster ?: super.getDefaultVideoPoster()
            }

            /**
             * Same fallback as getDefaultVideoPoster: the delegate's view wins, and a null from it
             * falls back to the base implementation.
             */
            override fun getVideoLoadingProgressView(): View? {
                var progressView: View? = null
                if (delegate != null) {
                    progressView = delegate.videoLoadingProgressView
                }
                return progressView ?: super.getVideoLoadingProgressView()
            }

            override fun getVisitedHistory(callback: ValueCallback<Array<String>>?) {
                if (delegate != null) {
                    delegate.getVisitedHistory(callback)
                } else {
                    super.getVisitedHistory(callback)
                }
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                return if (delegate != null) {
                    delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                } else {
                    super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
                }
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                if (delegate != null) {
                    delegate.onGeolocationPermissionsShowPrompt(origin, callback)
                } else {
                    super.onGeolocationPermissionsShowPrompt(origin, callback)
                }
            }

            override fun onGeolocationPermissionsHidePrompt() {
                if (delegate != null) {
                    delegate.onGeolocationPermissionsHidePrompt()
                } else {
                    super.onGeolocationPermissionsHidePrompt()
                }
            }

            override fun onPermissionRequest(request: PermissionRequest?) {
                if (delegate != null) {
                    delegate.onPermissionRequest(request)
                } else {
                    super.onPermissionRequest(request)
                }
            }

            override fun onPermissionRequestCanceled(request: PermissionRequest?) {
                if (delegate != null) {
                    delegate.onPermissionRequestCanceled(request)
                } else {
                    super.onPermissionRequestCanceled(request)
                }
            }

            /**
             * With a delegate, equality is whatever the delegate's equals decides about the other
             * object, and hashCode below follows the delegate too, so the two stay consistent with
             * each other.
             */
            override fun equals(other: Any?): Boolean {
                return if (delegate != null) {
                    delegate.equals(other)
                } else {
                    super.equals(other)
                }
            }

            override fun hashCode(): Int {
                return if (delegate != null) {
                    delegate.hashCode()
                } else {
                    super.hashCode()
                }
            }

            /**
             * Shows the delegate's description when wrapping one, so logs name the client that
             * really handles callbacks.
             */
            override fun toString(): String {
                return delegate?.toString() ?: super.toString()
            }
        }
    }

    /**
     * Single source of truth for isVisible, attach and stateFor; it starts UNINITIATED so the
     * first attach requests an ad.
     */
    private val adState = MutableStateFlow(AdState.UNINITIATED)
    /**
     * Set only by setContent, and only for BannerAds; attach reuses it to rebind the host when no
     * new request is made.
     */
    var cachedContent: ViewFactory? = null
        private set

    /**
     * Each failed check sets DISABLED and returns false before any SDK setting is touched. For
     * example, if selectBanner finds no banner for the current resources, the ad is DISABLED even
     * when AppNexus is enabled. A true result only means the view is configured; the request
     * itself is made by loadAd in attach.
     */
    @Suppress("NAME_SHADOWING")
    private fun loadBannerAd(bannerAds: BannerAds): Boolean {
        val ad = bannerAds.selectBanner(resources) ?: kotlin.run {
            updateStatus(bannerAds, AdState.DISABLED)
            return@loadBannerAd false
        }
        if (!AppConfig.appNexusEnabled) {
            updateStatus(bannerAds, AdState.DISABLED)
            JPLog.logDebug(TAG, "AppNexus is disabled")
            return false
        }
        // The user's access flow is read once here, so access gained later does not affect an ad
        // that is already configured.
        if (DependencyHolder(context.applicationContext).component.getUserAccessDataFlow().value.hasAdFreeAccess) {
            // Do not load ads for users with ad free access
            updateStatus(bannerAds, AdState.DISABLED)
            JPLog.logDebug(TAG, "hasAdFreeAccess is true")
            return false
        }
        // The code returned here may differ from ad.inventoryCode (the listener also logs
        // noConsentInventoryCode), which is why it is passed on as the chosen code.
        val inventoryCode = ad.getInventoryCode(context)
        if (inventoryCode == null) {
            updateStatus(bannerAds, AdState.DISABLED)
            return false
        }
        setAdSizes(AdSizeMapper.getAdSizes(ad.bannerAdSizes))
        // The publisher id is applied only when one is configured; the member id is always
        // required.
        AppConfig.appNexus_publisherId?.let { setPublisherId(it.toInt()) }
        setInventoryCodeAndMemberID(AppConfig.appNexus_memberId.toInt(), inventoryCode)
        setAdAlignment(AdAlignment.CENTER)
        setResizeAdToFitContainer(true)

        // Disable refresh
        setAutoRefreshInterval(Int.MAX_VALUE)

        // Makes the SDK hand click URLs to onAdClicked instead of opening them itself.
        setClickThroughAction(ANClickThroughAction.RETURN_URL)

        setAdListener(BannerAdListener(bannerAds, ad, inventoryCode))

        return true
    }

    /**
     * The orientation argument is ignored; one state serves every orientation.
     */
    fun stateFor(viewOrientation: Int): AdState {
        return adState.value
    }

    /**
     * Only ERROR and DISABLED hide the view; UNINITIATED, HIDE and every other state count as
     * visible, so space is kept while an ad is still loading.
     */
    override fun isVisible(): Boolean {
        return when (adState.value) {
            AdState.ERROR -> false
            AdState.DISABLED -> false

            else -> true
        }
    }

    override fun activate() {
        // Marks the view UNINITIATED without requesting an ad, so the next attach requests one.
        adState.value = AdState.UNINITIATED
    }

    /**
     * UNINITIATED or HIDE triggers a new request; any other state, for example SHOW, makes no
     * request and only rebinds the cached content so the host sees the current state again. hide()
     * runs on every path afterwards.
     */
    override fun attach() {
        when (adState.value) {
            AdState.UNINITIATED, AdState.HIDE -> {
                try {
                    loadAd()
                } catch (e: Exception) {
                    JPLog.logThrowable(Firebase.crashlytics, "BannerAdViewCompat", e)
                }

            }
            else -> {
                cachedContent?.let {
                    updateStatus(it, adState.value)
                }
            }
        }

        // hide() resumes the SDK view through activityOnResume, so an attached view is always
        // resumed after its request or rebind.
        hide()
    }

    /**
     * Despite its name this performs the same call as resume(); failures are logged, not thrown.
     */
    override fun hide() {
        try {
            activityOnResume()
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, "BannerAdViewCompat", e)
        }
    }

    /**
     * Preparing pauses the SDK view, so it stays paused until attach or resume runs.
     */
    override fun prepare() {
        pause()
    }

    /**
     * The content is cached before loading, so cachedContent is set even when loadBannerAd returns
     * false; any other content type is rejected and leaves the cache as it was.
     */
    override fun setContent(content: ViewFactory?): Boolean {
        return if (content is BannerAds) {
            cachedContent = content
            loadBannerAd(content)
        } else {
            false
        }
    }

    /**
     * The state changes first, so isVisible and attach reflect it even when no host is found and
     * bindFactory is skipped.
     */
    private fun updateStatus(content: ViewFactory, state: AdState) {
        adState.value = state

        getRecyclerViewViewStorageViewFrame()?.bindFactory(content, state)
    }

    /**
     * Lifecycle calls into the SDK are wrapped so that a failure inside it is logged instead of
     * crashing the host.
     */
    override fun pause() {
        try {
            activityOnPause()
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, "BannerAdViewCompat", e)
        }
    }

    override fun resume() {
        try {
            activityOnResume()
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, "BannerAdViewCompat", e)
        }
    }

    /**
     * Forwards destruction to the SDK's activityOnDestroy; exceptions are logged and swallowed
     * like the other lifecycle hooks.
     */
    override fun destroy2() {
        try {
            activityOnDestroy()
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, "BannerAdViewCompat", e)
        }
    }

    /**
     * TAG is used by loadBannerAd and by the chrome client's console reports; other log lines
     * repeat the same text as a literal.
     */
    companion object {
        private const val TAG = "BannerAdViewCompat"
    }
}
