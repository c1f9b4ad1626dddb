/*
 * Shows one WebViewBlock, either inline HTML or a URL, inside a parent frame that also holds
 * loading, error and consent placeholders. setContent stores the block, and attaching to a window
 * calls setupWebViewOnBind. That checks consent and then goes through loadContentItem,
 * loadHtmlContent or loadUrlContent, and prepareWebView, which configures settings, clients and
 * the WebViewResizer JavaScript bridge. Page-finish polling, touches, invalidations and timed
 * checks ask the page for its height through that bridge, and processHeight turns the answer into
 * layout height. Heights and offsets are kept per orientation, and a 25-second watchdog rebinds
 * once before showing the error placeholder.
 */
package dk.jp.android.features.webContent

import android.app.ActivityManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.WebContentFrameBinding
import app.media.text.ArticleContentHtmlParser
import viewstorage.MediaBlock
import app.viewstorage.StorageView
import activityutils.AnalyticsTracker
import activityutils.activityOrNull
import activityutils.getCoroutineScope
import activityutils.lifecycleScopeOf
import activityutils.openUrl
import activityutils.resumeArticleView
import activityutils.toVisibility
import quasatix.WebViewBlock
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import consent.ConsentManagement
import dk.jp.android.app.JpApplication
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.utils.FullscreenDialogFragment
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import config.AppConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.math.ceil
import kotlin.math.roundToInt
import no.energiwatch.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import webviewbase.BaseWebView
import webviewbase.LayoutSize
import java.util.Locale

/**
 * Acts as a StorageView, so a host hands it a block with setContent and drives it through
 * activate, prepare, pause, resume, hide and destroy. Height state lives in the fields below.
 */
class JPWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseWebView(context, attrs, defStyleAttr), StorageView {

    companion object LogTag {
        /**
         * Used as the log tag for JPLog debug output and for throwables sent to Crashlytics.
         */
        val TAG: String = JPWebView::class.java.simpleName
    }

    /**
     * Null when no ActivityManager is available, and loadContentItem treats null as "not low", so
     * content still loads.
     */
    private val lowMemory get() = (context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)?.run {
        val memoryInfo = ActivityManager.MemoryInfo()
        getMemoryInfo(memoryInfo)
        memoryInfo.lowMemory
    }

    /**
     * Counts invalidations only while canCheckForElementLoad is set. It is compared against 10 in
     * invalidate.
     */
    private var invalidateCount = 0
    /**
     * The block last given to setContent or setupWebViewOnBind. The retry button, the consent
     * check, the iframe rewrite in processHeight and the watchdog rebind all read it.
     */
    private var cachedContent: WebViewBlock? = null

    /**
     * Set once WebView progress reaches 100 and cleared by new loads. It is also cleared after
     * invalidate has requested a height.
     */
    var canCheckForElementLoad: Boolean = false

    /**
     * True only after setupLoadingPlaceholder(true), which runs when a page finishes or a height
     * arrives. The watchdog and handleProgress read false as "content never shown".
     */
    private var loading = false
    /**
     * Enables the tap-triggered height refresh in onTouchEvent.
     */
    var finishedRendering = false

    /**
     * Lets the watchdog in setupWebViewOnBind rebind once. The retry button and the consent
     * placeholder set it back to true.
     */
    private var resumeAllowed = true
    /**
     * Chooses HTML mode, where every stored height is forced to WRAP_CONTENT and the loading
     * spinner is skipped.
     */
    var loadingFromHtmlBlock = false
        private set
    private val loadingFromUrl: Boolean
        get() = !loadingFromHtmlBlock

    /**
     * Limits the iframe rewrite in processHeight to a single reload. It is re-armed on bind and 2
     * s after progress reaches 100.
     */
    private var autoResize = true

    /**
     * Both heights start as WRAP_CONTENT, a negative constant, so the checks for non-positive
     * values treat them as "unknown".
     */
    private var landscapeHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    private var portraitHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Offsets are the pixel heights saved by prepare. On the next attach they become the reserved
     * minimum height.
     */
    private var landscapeOffset: Int = landscapeHeight
    private var portraitOffset: Int = portraitHeight

    /**
     * In HTML mode this is always WRAP_CONTENT, so setDesiredHeight and applyScreenHeight see it
     * as no usable height.
     */
    private val calculatedHeight: Int
        get() = computeLayoutSize(resources.configuration.orientation).height

    /**
     * In HTML mode it stores WRAP_CONTENT whatever the argument is. For orientations other than
     * portrait or landscape it stores nothing.
     */
    private fun setCalculatedHeight(height: Int) {
        if (loadingFromHtmlBlock) {
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> portraitHeight = ViewGroup.LayoutParams.WRAP_CONTENT
                Configuration.ORIENTATION_LANDSCAPE -> landscapeHeight = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        } else {
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> portraitHeight = height
                Configuration.ORIENTATION_LANDSCAPE -> landscapeHeight = height
            }
        }
    }

    private val offlinePlaceholder: View?
        get() = webContentFrameBinding?.webviewErrorLayout

    /**
     * Hides the other placeholders, shows the error text and wires Retry to reload cachedContent.
     * The WebView becomes INVISIBLE, so it still keeps its layout space.
     */
    @Suppress("DEPRECATION")
    private fun setupErrorPlaceholder(@StringRes messageRes: Int = R.string.loading_general_error) {
        loadingPlaceholder?.visibility = View.GONE
        consentPlaceholder?.visibility = View.GONE
        offlinePlaceholder?.let { placeholder ->
            webContentFrameBinding?.apply {
                textWebviewError.text = placeholder.context.getString(messageRes)
                btnRetry.setOnClickListener {
                    // Retry does nothing when no block is cached. Resetting resumeAllowed gives
                    // the reload its own watchdog rebind.
                    cachedContent?.let { content ->
                        resumeAllowed = true
                        loadContentItem(content)
                    }
                }
            }
            placeholder.visibility = View.VISIBLE
        }
        setVisibility(View.INVISIBLE)
        // Clearing these makes handleProgress and the watchdog treat the content as not shown.
        loading = false
        finishedRendering = false
    }

    private val loadingPlaceholder: View?
        get() = webContentFrameBinding?.webviewLoadingLayout

    /**
     * p means the page has reported that it is shown. In HTML mode processed is always true, so
     * the spinner never appears and the WebView stays visible from the start. For a URL load with
     * p=false, the spinner is shown and the view's visibility comes from toVisibility(false).
     */
    @Suppress("DEPRECATION")
    private fun setupLoadingPlaceholder(p: Boolean) {
        val processed = p || loadingFromHtmlBlock

        // Reserves height before visibility changes, so the frame does not collapse while the
        // spinner is shown.
        applyScreenHeight()

        loadingPlaceholder?.visibility = (!processed).toVisibility()
        offlinePlaceholder?.visibility = View.GONE
        consentPlaceholder?.visibility = View.GONE

        setVisibility(processed.toVisibility())
        // Stores p, not processed, so an HTML load still counts as not shown until its page
        // finishes.
        loading = p
    }

    private val inFullscreen: Boolean
        get() = mainActivity?.supportFragmentManager?.findFragmentByTag("FULLSCREEN_DIALOG_FRAGMENT_TAG") != null

    private val mainActivity
        get() = parentView?.context?.activityOrNull

    /**
     * Acts only when no positive height is known. In URL mode it reserves 9/16 of the screen width
     * in portrait, or of heightPixels in landscape. Example: width 1080 gives 9*1080/16 = 607.5,
     * which is set as 608.
     */
    fun applyScreenHeight() {
        if (calculatedHeight <= 0) {
            val screenSize = when (resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> resources.displayMetrics.heightPixels
                else -> resources.displayMetrics.widthPixels
            }

            val desiredHeight = if (loadingFromHtmlBlock) ViewGroup.LayoutParams.WRAP_CONTENT else ceil(9f * screenSize / 16f).roundToInt()
            setDesiredHeight(desiredHeight)
        }
    }

    /**
     * Checks if webview has been blocked by Usercentrics.
     */
    suspend fun isWebContentEnabled(): Boolean = coroutineScope {
        suspendCancellableCoroutine { continuation ->
            launch(Dispatchers.Main) {
                if (AppConfig.usercentricsEnabled && cachedContent?.disableConsentPlaceholder != true)
                    continuation.resume(this@JPWebView::abstractConsentManagement.isInitialized && abstractConsentManagement.isExternalWebContentEnabled())
                else continuation.resume(true)
            }

            // A cancellation that carries a cause is logged to Crashlytics.
            continuation.invokeOnCancellation { cause ->
                cause?.let { JPLog.logThrowable(Firebase.crashlytics, TAG, it) }
            }
        }
    }

    /**
     * On API 28 and later every delayed handler runs on the WebView's own looper; on older
     * versions it runs on the main looper.
     */
    private val looper: Looper
        get() = if (Build.VERSION.SDK_INT >= 28) getWebViewLooper() else Looper.getMainLooper()

    /**
     * Can stay unassigned when the application had no consent management at construction.
     * isWebContentEnabled checks isInitialized before using it.
     */
    lateinit var abstractConsentManagement: ConsentManagement

    init {
        // The consent check asks the application's consent management, once it has been set.
        JpApplication.instance.consentManagementOrNull?.let { abstractConsentManagement = it }
    }

    /**
     * Flags are reset before prepareWebView because it reads loadingFromUrl. The first matching
     * embed host wins the base URL, so HTML naming both instagram.com and twitter.com gets the
     * Instagram origin. If none matches, the desktoplink_host resource is used, and the base is
     * null when that resource is blank.
     */
    fun loadHtmlContent(html: String) {
        loading = false
        canCheckForElementLoad = false
        loadingFromHtmlBlock = true

        if (prepareWebView()) {
            val baseUrl = when {
                html.contains("instagram.com") -> "https://www.instagram.com"
                html.contains("twitter.com") -> "https://www.twitter.com"
                html.contains("https://modules.wearehearken.eu") -> "https://modules.wearehearken.eu"
                else -> resources.getString(R.string.desktoplink_host).takeIf { it.isNotBlank() }?.let { desktoplink ->
                    "https://$desktoplink"
                }
            }

            @Suppress("DEPRECATION")
            loadDataWithBaseURL(baseUrl, html, "text/html", null, null)
        }
    }

    /**
     * Can load nothing when prepareWebView finds no connection, because it then shows the offline
     * message.
     */
    fun loadUrlContent(url: String) {
        loading = false
        canCheckForElementLoad = false
        loadingFromHtmlBlock = false

        if (prepareWebView()) {
            @Suppress("DEPRECATION")
            loadUrl(url)
        }
    }

    /**
     * HTML takes precedence over URL. A block with neither loads nothing and leaves the
     * placeholders as they are.
     */
    fun loadContentItem(block: WebViewBlock) {
        if (lowMemory != true) {
            block.html.let { html ->
                block.url.let { url ->
                    when {
                        html != null -> loadHtmlContent(html)
                        url != null -> loadUrlContent(url)
                    }
                }
            }
        } else {
            setupErrorPlaceholder()
        }
    }

    /**
     * Registered under the name "WebViewResizer". requestHeightUpdate calls processHeight with
     * body clientHeight and scrollHeight. JavascriptInterface methods are not called on the UI
     * thread, so the work is moved to the main dispatcher.
     */
    inner class WebViewResizer {
        @JavascriptInterface
        fun processHeight(height1: Float, height2: Float) {
            context.getCoroutineScope().launch(Dispatchers.Main) {
                if (!inFullscreen) {
                    // Any height report marks the content as shown, which hides the spinner and
                    // sets loading.
                    setupLoadingPlaceholder(true)
                    // Takes the larger of the two CSS-pixel heights. A NaN value becomes 0 through
                    // safeToInt.
                    val iHeight = maxOf(height1.safeToInt(), height2.safeToInt())
                    if (loadingFromHtmlBlock || iHeight <= 0) {
                        // In HTML mode, when the reported height equals the view's current pixel
                        // height, the cached HTML and that height go through
                        // ArticleContentHtmlParser.resizeIframe. The result is cached as a new
                        // HTML-only block and reloaded. Clearing autoResize first stops the reload
                        // from repeating itself.
                        if (autoResize && loadingFromHtmlBlock && iHeight > 0 && iHeight == this@JPWebView.height) {
                            autoResize = false

                            cachedContent?.html?.let { html ->
                                val bodyEmbedRemovedHtmlContent = ArticleContentHtmlParser.resizeIframe(html, iHeight)

                                cachedContent = WebViewBlock(html = bodyEmbedRemovedHtmlContent)

                                loadHtmlContent(bodyEmbedRemovedHtmlContent)
                            }
                        }
                        setDesiredHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    } else {
                        // URL mode converts CSS pixels to device pixels. Example: 300 at density
                        // 2.625 gives 787.5, which is set as 788.
                        setDesiredHeight(iHeight.toFloat().dpToPx())
                    }
                }
            }
        }
    }

    /**
     * Returns false only for a URL load without a network connection, after showing the offline
     * message. HTML loads go ahead offline. A failure while overriding the user agent is recorded
     * and setup continues.
     */
    fun prepareWebView(): Boolean {
        try {
            AnalyticsTracker.trackerEndpoint?.let { uaOverride ->
                if (settings.userAgentString != uaOverride) settings.userAgentString = uaOverride
            }
        } catch (e: Exception) {
            Firebase.crashlytics.recordException(e)
        }

        @Suppress("DEPRECATION")
        settings.cacheMode = WebSettings.LOAD_DEFAULT

        if (loadingFromUrl && !NetworkConnectivityMonitor.isConnected()) {
            setupErrorPlaceholder(R.string.webview_missing_internetconnection)

            return false
        } else setupLoadingPlaceholder(false)

        WebView.setWebContentsDebuggingEnabled(AppConfig.webContentsDebuggingEnabled)

        settings.javaScriptEnabled = true
        @Suppress("DEPRECATION")
        settings.javaScriptCanOpenWindowsAutomatically = false
        settings.domStorageEnabled = true
        // The bridge is added before the caller's load call, because injected objects only become
        // visible to pages loaded afterwards.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        CookieManager.getInstance().setAcceptThirdPartyCookies(this@JPWebView, true)

        @Suppress("DEPRECATION")
        settings.setGeolocationEnabled(false)

        /** Add client side javascript */
        addJavascriptInterface(WebViewResizer(), "WebViewResizer")

        setWebClientAlt()

        return true
    }

    /**
     * The chrome client handles fullscreen video by hosting the custom view in a
     * FullscreenDialogFragment and forwards console output to the debug log. The WebViewClient is
     * installed from a coroutine on the main dispatcher of the context's scope.
     */
    private fun setWebClientAlt() {
        setWebChromeClient(object : WebChromeClient() {
            // Removes the fullscreen fragment only if one is present, then lets the superclass
            // finish.
            override fun onHideCustomView() {
                if (inFullscreen)
                    mainActivity?.run {
                        supportFragmentManager?.run {
                            findFragmentByTag("FULLSCREEN_DIALOG_FRAGMENT_TAG")?.let { fragment ->
                                beginTransaction().remove(fragment).commit()
                            }
                        }
                    }

                super.onHideCustomView()
            }

            // Only FrameLayout custom views are handled. A second show request while fullscreen
            // closes the fullscreen view instead of stacking another. The fragment is added
            // without a back-stack entry.
            override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
                if (view is FrameLayout) {
                    if (inFullscreen) {
                        onHideCustomView()
                    } else {
                        mainActivity?.run {
                            supportFragmentManager?.beginTransaction()?.apply {
                                add(
                                    FullscreenDialogFragment.newInstance(view, callback),
                                    "FULLSCREEN_DIALOG_FRAGMENT_TAG",
                                )
                                disallowAddToBackStack()
                                commit()
                            }
                        }
                        super.onShowCustomView(view, callback)
                    }
                }
            }

            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                JPLog.logDebug(
                    TAG,
                    "${cm.messageLevel()}: ${cm.message()} at ${cm.sourceId()} : ${cm.lineNumber()}",
                )
                // Returning true marks the message as handled, so the WebView does not log it
                // again itself.
                return true
            }
        })

        context.getCoroutineScope().launch(Dispatchers.Main) {
            setWebViewClient(
                object : WebViewClient() {
                    // Marks the page as shown and starts handleProgress with 20 rechecks 500 ms
                    // apart, which covers about 10 s.
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        setupLoadingPlaceholder(true)

                        handleProgress(20)
                    }

                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        return request?.url?.let { uri ->
                            when (uri.scheme?.lowercase(Locale.ROOT)) {
                                "http", "https" -> {
                                    if (request.isForMainFrame && request.hasGesture()) {
                                        val destinationUri = uri.toString().toHttpUrlOrNull()
                                        val currentUri = this@JPWebView.url?.toHttpUrlOrNull()

                                        // If either URL cannot be parsed as an HttpUrl, the link
                                        // opens externally. A comparison that throws counts as a
                                        // different page.
                                        if (destinationUri != null && currentUri != null) {
                                            val isSamePage = try {
                                                Triple(destinationUri.host, destinationUri.encodedPath, destinationUri.query) ==
                                                    Triple(currentUri.host, currentUri.encodedPath, currentUri.query)
                                            } catch (e: Exception) {
                                                JPLog.logThrowable(Firebase.crashlytics, TAG, e)
                                                false
                                            }

                                            if (isSamePage) {
                                                // Default behaviour
                                                return false
                                            }
                                        }

                                        parentView?.context?.openUrl(uri.toString())

                                        return true
                                    } else {
                                        // Default behaviour
                                        return false
                                    }
                                }

                                "mailto" -> {
                                    // The SENDTO intent carries the mailto URI. If no app handles
                                    // it, a snackbar naming the scheme is shown, and the
                                    // navigation is consumed either way.
                                    val emailIntent = Intent((Intent.ACTION_SENDTO), uri)

                                    try {
                                        parentView?.context?.run {
                                            startActivity(emailIntent)
                                        }
                                    } catch (e: ActivityNotFoundException) {
                                        emailIntent.scheme?.let { scheme ->
                                            mainActivity?.let {
                                                it.getString(R.string.activity_not_found, scheme).let { message ->
                                                    it.showSnackbar(message)
                                                }
                                            }
                                        }
                                    } catch (e: Exception) {
                                        Firebase.crashlytics.recordException(e)
                                    }

                                    true
                                }

                                "file" -> true

                                else -> {
                                    // Default behaviour
                                    false
                                }
                            }
                        } ?: false
                    }

                    // Only main-frame errors show the error placeholder. Failed subresources are
                    // ignored.
                    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                        if (request?.isForMainFrame == true && view != null) {
                            try {
                                setupErrorPlaceholder()
                            } catch (e: Exception) {
                                JPLog.logThrowable(Firebase.crashlytics, TAG, e)
                            }
                        }
                    }
                },
            )
        }
    }

    /**
     * Counts down i, rechecking every 500 ms until progress reaches 100. It then enables
     * invalidate-driven height checks and schedules a height request after 2 s. When i reaches 0
     * and loading is still false, the error placeholder is shown.
     */
    private fun handleProgress(i: Int) {
        if (i > 0) {
            if (progress == 100) {
                canCheckForElementLoad = true
                Handler(looper).postDelayed({
                    autoResize = true
                    requestHeightUpdate()
                }, 2000)
                finishedRendering = true
            } else {
                Handler(looper).postDelayed({
                    handleProgress(i - 1)
                }, 500)
            }
        } else if (!loading) setupErrorPlaceholder()
    }

    /**
     * In HTML mode, taps stop triggering height requests until rendering completes again.
     */
    override fun activate() {
        if (loadingFromHtmlBlock) {
            finishedRendering = false
        }
    }

    /**
     * Calls the bridge through a javascript: URL. It is skipped while the fullscreen fragment is
     * shown.
     */
    fun requestHeightUpdate() {
        if (!inFullscreen)
            @Suppress("DEPRECATION")
            loadUrl("javascript:window.WebViewResizer.processHeight(document.body.clientHeight, document.body.scrollHeight);")
    }

    /**
     * Applies the saved offset for the current orientation as minimum and layout height before
     * rebinding, so earlier space is kept. Then it rebinds the cached block and schedules height
     * checks at 2 s and 4 s.
     */
    override fun handleOnViewAttachedToWindow() {
        val layoutSize = computeLayoutSize(resources.configuration.orientation)
        minimumHeight = layoutSize.offset
        layoutParams.height = layoutSize.offset
        lifecycleScopeOf(this).launch(Dispatchers.Main) {
            cachedContent?.let {
                setupWebViewOnBind(it)
            }
        }
        scheduleHeightChecks()
    }

    fun scheduleHeightChecks() {
        Handler(looper).postDelayed({
            requestHeightUpdate()
        }, 2000)

        Handler(looper).postDelayed({
            requestHeightUpdate()
        }, 4000)
    }

    /**
     * Any orientation other than landscape uses the portrait values. The height is WRAP_CONTENT in
     * HTML mode, but the offset is not.
     */
    override fun computeLayoutSize(viewOrientation: Int): LayoutSize =
        LayoutSize(
            height = if (loadingFromHtmlBlock) ViewGroup.LayoutParams.WRAP_CONTENT
            else if (viewOrientation == Configuration.ORIENTATION_LANDSCAPE) landscapeHeight else portraitHeight,
            offset = if (viewOrientation == Configuration.ORIENTATION_LANDSCAPE) landscapeOffset else portraitOffset,
        )

    override fun hide() {
        onResume()
        if (loadingFromHtmlBlock) {
            finishedRendering = false
        }
    }

    override fun isVisible(): Boolean = false

    override fun destroy2() {
        stopLoading()
    }

    override fun destroy() {
        finishedRendering = false
        super.destroy()
    }

    override fun getCachedContent(): WebViewBlock? = cachedContent

    /**
     * Only caches a WebViewBlock and returns false for any other type. Loading starts on bind, not
     * here.
     */
    override fun setContent(content: MediaBlock): Boolean = when (content) {
        is WebViewBlock -> {
            cachedContent = content
            true
        }

        else -> false
    }

    /**
     * Saves the current pixel height as the offset for this orientation, for the next attach.
     */
    override fun prepare() {
        storeOrientationHeight(height, resources.configuration.orientation)
    }

    override fun pause() {
        onPause()
    }

    override fun resume() {
        resumeArticleView()
    }

    /**
     * Example: once progress reaches 100, the first 10 counted invalidations raise invalidateCount
     * to 10. The 11th requests a height and clears the flag.
     */
    override fun invalidate() {
        super.invalidate()

        if (canCheckForElementLoad) {
            if (invalidateCount >= 10) {
                requestHeightUpdate()
                canCheckForElementLoad = false
            } else {
                invalidateCount++
            }
        }
    }

    /**
     * After rendering finishes, each finger lift asks for the height 500 ms later, so height
     * changes caused by interaction are picked up.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (finishedRendering && event?.action == MotionEvent.ACTION_UP) {
            Handler(looper).postDelayed({
                requestHeightUpdate()
            }, 500)
        }

        return super.onTouchEvent(event)
    }

    /**
     * A non-positive height falls back to calculatedHeight. Example in URL mode: 608 is stored
     * first, then a later WRAP_CONTENT request resolves to 608 again.
     */
    fun setDesiredHeight(height: Int) {
        val newHeight = if (height > 0) height else calculatedHeight

        setCalculatedHeight(newHeight)

        layoutParams.apply {
            this.height = newHeight
            (this as? ConstraintLayout.LayoutParams)?.apply {
                // With ConstraintLayout params, a dimension resource also sets the minimum height
                // used under match constraints.
                matchConstraintMinHeight = resources.getDimensionPixelSize(R.dimen.webview_minimum_standard_height)
            }
            // Reassigning the params makes the view apply them.
            layoutParams = this
        }

        // A positive height also becomes the minimum height. Otherwise only a new layout pass is
        // requested.
        if (newHeight > 0) minimumHeight = newHeight
        else requestLayout()
    }

    /**
     * Orientations other than portrait and landscape are ignored.
     */
    fun storeOrientationHeight(offset: Int, orientation: Int) {
        when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> portraitOffset = offset
            Configuration.ORIENTATION_LANDSCAPE -> landscapeOffset = offset
        }
    }

    /**
     * When consent is missing, it shows the consent placeholder, whose button calls refreshConsent
     * on the activity. It also stops loading, hides the WebView and resets the flags, so a later
     * bind starts fresh.
     */
    suspend fun setupConsentPlaceholderReturnEnabled(): Boolean = isWebContentEnabled().also { usercentricsEnabled ->
        if (usercentricsEnabled) {
            consentPlaceholder?.visibility = View.GONE
        } else {
            loadingPlaceholder?.visibility = View.GONE
            offlinePlaceholder?.visibility = View.GONE

            consentPlaceholder?.let { placeholder ->
                webContentFrameBinding?.apply {
                    btnConsent.setOnClickListener {
                        mainActivity?.refreshConsent()
                    }
                }

                placeholder.visibility = View.VISIBLE
            }

            setVisibility(View.INVISIBLE)
            stopLoading()
            loading = false
            finishedRendering = false
            resumeAllowed = true
        }
    }

    private val consentPlaceholder: View?
        get() = webContentFrameBinding?.webviewConsentLayout

    private val parentView: View?
        get() = parent as? View

    /**
     * A new binding is made on every access from the parent view, so the parent must be the web
     * content frame. The result is null while detached.
     */
    private val webContentFrameBinding: WebContentFrameBinding?
        get() = (parentView)?.let { WebContentFrameBinding.bind(it) }

    /**
     * Resumes as soon as the consent check and scheduling are done, not when the page loads. If
     * content was already shown, it only requests a height; otherwise it clears to about:blank and
     * reloads. If loading is still false after 25 s, it rebinds once on Dispatchers.Default, which
     * is moved back to main by the inner launch. The next time it shows the error.
     */
    suspend fun setupWebViewOnBind(content: WebViewBlock) {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    cachedContent = content

                    autoResize = true
                    if (setupConsentPlaceholderReturnEnabled()) {
                        onResume()
                        minimumHeight = computeLayoutSize(resources.configuration.orientation).offset
                        setupLoadingPlaceholder(loading)

                        if (loading) {
                            requestHeightUpdate()
                        } else {
                            loadUrl("about:blank")
                            loadContentItem(content)
                        }

                        Handler(looper).postDelayed(
                            {
                                if (!loading) {
                                    if (resumeAllowed) {
                                        resumeAllowed = false
                                        lifecycleScopeOf(this@JPWebView).launch(Dispatchers.Default) {
                                            setupWebViewOnBind(
                                                this@JPWebView.cachedContent
                                                    ?: content,
                                            )
                                        }
                                    } else {
                                        setupErrorPlaceholder()
                                    }
                                }
                            },
                            25000,
                        )
                    }

                    continuation.resume(Unit)
                }

                continuation.invokeOnCancellation { cause ->
                    cause?.let { JPLog.logThrowable(Firebase.crashlytics, TAG, it) }
                }
            }
        }
    }

    /**
     * Rounds up, so a fractional pixel never shrinks the view.
     */
    fun Float.dpToPx(): Int = ceil(this * resources.displayMetrics.density).roundToInt()

    /**
     * Float.roundToInt throws for NaN, which is mapped to 0 here. For example, 12.5 gives 13.
     */
    fun Float.safeToInt() = try {
        roundToInt()
    } catch (e: Exception) {
        0
    }
}
