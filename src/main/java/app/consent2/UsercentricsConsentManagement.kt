/*
 * Connects the app's consent handling to the Usercentrics SDK. It loads the SDK through
 * UsercentricsFacade, gathers its consents, services and TC string, answers the ConsentManagement
 * queries, and shows the first consent layer. Six consent flags are stored as booleans in a
 * private SharedPreferences file and read back as TriState, and a key that was never written reads
 * as UNINITIALIZED. SDK calls that report through callbacks are wrapped with suspendCoroutine, so
 * each suspending entry point waits until a ready or error callback resumes it. Errors are logged
 * and followed by a retry when the device is online. Registered observers are held through weak
 * references in a synchronized collection, and each live observer is informed in its own
 * coroutine.
 */
package app.consent2

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import activityutils.getCoroutineScope
import activityutils.DeviceInformationHolder
import activityutils.TriState
import activityutils.toBoolean
import activityutils.toMultilevelLogic
import config.AppConfig as BuildConfig
import app.consent.ui.BannerSettings
import app.consent.ui.CmpViewController
import app.consent.ui.FirstLayerStyleSettings
import app.consent.ui.GeneralStyleSettings
import app.consent.ui.HeaderImage
import app.consent.ui.TitleSettings
import app.consent.ui.Alignment
import app.consent.ui.Image
import app.consent.ui.UsercentricsFacade
import app.consent.ui.UsercentricsInstance2
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.appnexus.opensdk.ANGDPRSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import consent.ConsentManagement
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import no.energiwatch.R
import androidx.core.content.ContextCompat
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

/**
 * With a null context, preferences stays null and initialize returns at once. Every flag getter
 * then reports UNINITIALIZED, and every setter does nothing.
 */
class UsercentricsConsentManagement(
    applicationContext: Context?,
) : ConsentManagement(applicationContext) {

    /**
     * Weak references let a registered observer be garbage collected without being removed. Any
     * iteration must hold the collection's own lock, as the loops in
     * informObserversForConsentsHaveBeenUpdated and removeObserver do.
     */
    private val observers: MutableCollection<WeakReference<ConsentsHaveBeenUpdatedInterface>>
    /**
     * The file is named by TAG and opened in private mode. It is null only when the constructor
     * got a null context.
     */
    private val preferences: SharedPreferences?
    val context = applicationContext

    /**
     * initialize runs first, so its background coroutine is launched before preferences and
     * observers are assigned on this thread.
     */
    init {
        initialize(applicationContext)
        preferences = applicationContext?.getSharedPreferences(
            TAG,
            Context.MODE_PRIVATE
        )
        observers = Collections.synchronizedCollection(ArrayList())
    }

    /**
     * Each async is awaited before the next one starts, so template ids are checked one at a time.
     * The method returns true at the first consented id. An empty set, or a set with no consented
     * id, gives false.
     */
    suspend fun checkTemplateConsents(
        templateIds: Set<String>,
        usercentricsServiceConsents: List<UsercentricsServiceConsent>,
    ): Boolean = coroutineScope {
        for (templateId in templateIds) {
            val isConsented = async {
                isTemplateIdConsented(
                    templateId,
                    usercentricsServiceConsents
                )
            }
            val consentValue = isConsented.await()
            if (consentValue) {
                return@coroutineScope true
            }
        }
        return@coroutineScope false
    }

    /**
     * The contains check keeps a never-written key apart from a stored false. If a value of
     * another type is stored under the key, getBoolean throws; that failure is logged and also
     * reported as UNINITIALIZED.
     */
    private fun SharedPreferences?.readConsentState(key: String): TriState {
        // TriState.UNINITIALIZED if there is no SharedPreferences object to read from
        if (this == null) {
            return TriState.UNINITIALIZED
        }
        try {
            return when {
                // return a state only if the key has been stored
                contains(key) -> getBoolean(key, false).toMultilevelLogic()
                else -> TriState.UNINITIALIZED
            }
        } catch (exception: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, TAG, exception)
        }
        return TriState.UNINITIALIZED
    }

    /**
     * A null TC string from getTcString becomes an empty string, so callers never see null here.
     */
    private suspend fun UsercentricsInstance2.fetchConsentString(): String =
        coroutineScope {
            val result = getTcString(this@fetchConsentString) ?: ""
            return@coroutineScope result
        }

    /**
     * When Usercentrics is disabled, this returns empty lists and a null TC string without
     * touching the SDK. Otherwise it suspends until ReadyStatusCallback or ConsentErrorCallback
     * resumes it. Both callbacks launch in this coroutineScope, so the scope also waits for their
     * work.
     */
    suspend fun fetchUsercentricsConsentData(): Triple<
            List<UsercentricsServiceConsent>,
            List<UsercentricsService>,
            String?> = coroutineScope {
        if (!BuildConfig.usercentricsEnabled) {
            return@coroutineScope Triple(
                emptyList(),
                emptyList(),
                null
            )
        }
        // wait until one of the callbacks resumes the continuation
        suspendCoroutine { continuation ->
            try {
                JPLog.logDebug(
                    TAG,
                    "getUsercentricsConsentData() before Usercentrics.isReady"
                )
                // fetch once Usercentrics is ready
                UsercentricsFacade.load(
                    ReadyStatusCallback(this@coroutineScope, continuation),
                    ConsentErrorCallback(this@coroutineScope, continuation)
                )
            } catch (exception: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, TAG, exception)
                // If load throws before any callback runs, this resume is the only thing that ends
                // the suspension, with the same empty result the error path gives.
                continuation.resume(Triple(emptyList(), emptyList(), null))
            }
        }
    }

    /**
     * Waits for handleError to finish, which covers both logging the error and the retry when
     * online.
     */
    suspend fun UsercentricsError.reportUsercentricsError() {
        coroutineScope {
            handleError(this@reportUsercentricsError)
        }
    }

    /**
     * The event string is passed as a TC string on the main dispatcher: null resets the AppNexus
     * consent, and any other value is stored.
     */
    private fun handleEvent(event: String) {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            handleTcStringCoroutine(event)
            return@launch
        }
    }

    /**
     * The coroutine first calls setLoggedIn(true) on a DeviceInformationHolder when a context
     * exists, then informs observers. The lock is held only while child coroutines are launched,
     * not while observers run, because each observer runs in its own launch on the Default
     * dispatcher.
     */
    fun informObserversForConsentsHaveBeenUpdated() {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            context?.let { applicationContext ->
                DeviceInformationHolder(applicationContext).deviceInformation.setLoggedIn(true)
            }
            // inform about updated information
            synchronized(observers) {
                // A reference whose observer has been collected yields null and is skipped. It
                // stays in the collection until removeObserver removes it.
                for (observerReference in observers) {
                    observerReference
                        .get()
                        ?.let { observer: ConsentsHaveBeenUpdatedInterface ->
                            launch(Dispatchers.Default) {
                                informObserversCoroutine(observer)
                            }
                        }
                }
            }
        }
    }

    /**
     * Does nothing for a null context or when Usercentrics is disabled. Otherwise the SDK setup
     * runs on the Default dispatcher in the scope returned by the context's getCoroutineScope, and
     * this method returns without waiting for it.
     */
    fun initialize(applicationContext: Context?) {
        applicationContext ?: return

        if (!BuildConfig.usercentricsEnabled) {
            return
        }

        applicationContext
            .getCoroutineScope()
            .launch(Dispatchers.Default) {
                initUsercentricsCoroutine(applicationContext, this@UsercentricsConsentManagement)
                return@launch
            }
    }

    /**
     * Hands the triple from fetchUsercentricsConsentData and the slug to
     * isCategoryAcceptedCoroutine, together with this instance.
     */
    suspend fun isCategoryConsented(
        categorySlug: String,
        usercentricsConsentData: Triple<
                List<UsercentricsServiceConsent>,
                List<UsercentricsService>,
                String?
                >,
    ): Boolean = coroutineScope {
        isCategoryAcceptedCoroutine(usercentricsConsentData, this@UsercentricsConsentManagement, categorySlug)
    }

    /**
     * Each getter reads one fixed key through readConsentState. A key is only present after its
     * matching setter has run.
     */
    fun getConsentDependentBannerAds(): TriState =
        preferences.readConsentState(CONSENT_DEPENDENT_BANNER_ADS_PATH_2)

    fun getExternalWebContent(): TriState =
        preferences.readConsentState(EXTERNAL_WEB_CONTENT_PATH_2)

    fun getFirebaseAnalytics(): TriState =
        preferences.readConsentState(FIREBASE_ANALYTICS_PATH_2)

    fun getFirebasePerformance(): TriState =
        preferences.readConsentState(FIREBASE_PERFORMANCE_PATH_2)

    fun getGemiusCookies(): TriState =
        preferences.readConsentState(GEMIUS_COOKIES_PATH_2)

    fun getSendingTrackingInfoToSnowplow(): TriState =
        preferences.readConsentState(SENDING_TRACKING_INFO_TO_SNOWPLOW_PATH_2)

    /**
     * Single-template check used by checkTemplateConsents. It passes this instance along to
     * isTemplateIdAcceptedCoroutine.
     */
    suspend fun isTemplateIdConsented(
        templateId: String,
        usercentricsServiceConsents: List<UsercentricsServiceConsent>,
    ): Boolean = coroutineScope {
        isTemplateIdAcceptedCoroutine(templateId, this@UsercentricsConsentManagement, usercentricsServiceConsents)
    }

    /**
     * Returns at once when Usercentrics is disabled or the device is offline. Otherwise the caller
     * stays suspended until retryIfConnectedCoroutine has finished on the IO dispatcher.
     */
    suspend fun retryIfConnected() {
        coroutineScope {
            if (!BuildConfig.usercentricsEnabled || !NetworkConnectivityMonitor.isConnected()) {
                return@coroutineScope
            }

            // wait until the retry resumes the continuation
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    retryIfConnectedCoroutine(this@UsercentricsConsentManagement)
                    continuation.resume(Unit)
                    return@launch
                }
            }
        }
    }

    fun setConsentDependentBannerAds(state: TriState) {
        // After any write the key exists, so later reads go through getBoolean().toMultilevelLogic()
        // instead of reporting a missing key. apply() updates memory at once and writes to disk in
        // the background.
        preferences?.edit()?.putBoolean(CONSENT_DEPENDENT_BANNER_ADS_PATH_2, state.toBoolean())?.apply()
    }

    fun setExternalWebContent(state: TriState) {
        preferences?.edit()?.putBoolean(EXTERNAL_WEB_CONTENT_PATH_2, state.toBoolean())?.apply()
    }

    fun setFirebaseAnalytics(state: TriState) {
        preferences?.edit()?.putBoolean(FIREBASE_ANALYTICS_PATH_2, state.toBoolean())?.apply()
    }

    fun setFirebasePerformance(state: TriState) {
        preferences?.edit()?.putBoolean(FIREBASE_PERFORMANCE_PATH_2, state.toBoolean())?.apply()
    }

    fun setGemiusCookies(state: TriState) {
        preferences?.edit()?.putBoolean(GEMIUS_COOKIES_PATH_2, state.toBoolean())?.apply()
    }

    fun setSendingTrackingInfoToSnowplow(state: TriState) {
        preferences?.edit()?.putBoolean(SENDING_TRACKING_INFO_TO_SNOWPLOW_PATH_2, state.toBoolean())?.apply()
    }

    /**
     * Builds a ConsentsUpdateCoroutine from the consent triple and this instance, then invokes it
     * with the current coroutine scope.
     */
    suspend fun applyConsentData(usercentricsConsentData: Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>) {
        coroutineScope {
            ConsentsUpdateCoroutine(usercentricsConsentData, this@UsercentricsConsentManagement)(this)
        }
    }

    /**
     * Lets non-suspending callers, such as the CMP close callback and ActivityReadyCallback, start
     * the update without waiting for it.
     */
    private fun updateUserConsentsAndInformObservers() {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            updateUserConsentsAndInformObserversSuspend()
        }
    }

    /**
     * Only the creation of an ArticleListActivity does anything, and only while Usercentrics is
     * enabled. Loading the SDK then either shows the first layer or updates consents, as
     * ActivityReadyCallback decides. Every other lifecycle event is ignored.
     */
    override fun createLifecycleCallbacks() =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                if (activity !is ArticleListActivity) {
                    return
                }

                if (!BuildConfig.usercentricsEnabled) {
                    return
                }

                JPLog.logDebug(TAG, "ActivityLifecycleCallbacks before Usercentrics.isReady")
                UsercentricsFacade.load(
                    ActivityReadyCallback(activity),
                    ActivityErrorCallback()
                )
            }

            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }

    /**
     * The caller stays suspended until ConsentsSuspendLoadStep resumes the continuation it is
     * given. If that step never resumes it, this call never returns.
     */
    suspend fun updateUserConsentsAndInformObserversSuspend() {
        coroutineScope {
            // wait until the update step resumes the continuation
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Default) {
                    ConsentsSuspendLoadStep(this@UsercentricsConsentManagement, continuation)()
                    return@launch
                }
            }
        }
    }

    /**
     * Builds a readable diagnostic text, not a TCF string. When Usercentrics is disabled, the
     * result is "BuildConfig.usercentricsEnabled: false".
     */
    override suspend fun getGdprConsentString(): String {
        return coroutineScope {
            if (!BuildConfig.usercentricsEnabled) {
                return@coroutineScope "BuildConfig.usercentricsEnabled: " + BuildConfig.usercentricsEnabled
            }

            "Consent information:" + consentStatusText()
        }
    }

    /**
     * Returns quietly when Usercentrics is disabled or the context has been collected. The inner
     * try covers showing the CMP. The outer try covers building the UI settings, such as loading
     * the drawable.
     */
    fun showFirstLayer(contextReference: WeakReference<Context?>) {
        if (!BuildConfig.usercentricsEnabled) {
            return
        }

        // show the CMP using UsercentricsSDK
        try {
            val context: Context = contextReference.get() ?: return

            // When the toolbar drawable cannot be resolved, logoImage is null. The header then has
            // no image, and the general style gets no logo either.
            val logoImage = ContextCompat.getDrawable(context, R.drawable.toolbar_image)?.let { drawable: Drawable ->
                Image.ImageDrawable(drawable)
            }

            val headerImage = if (logoImage != null) {
                val alignment = Alignment.CENTER
                // If the height dimension cannot be read, the failure is logged and the header
                // uses a null height instead of aborting the whole CMP.
                val height: Float? = try {
                    context.resources.getDimension(R.dimen.usercentrics_image_height)
                } catch (exception: Exception) {
                    JPLog.logThrowable(Firebase.crashlytics, TAG, exception, "")
                    null
                }
                HeaderImage.LogoSettings(logoImage, alignment, height)
            } else {
                null
            }

            val titleSettings = TitleSettings(Alignment.CENTER)
            val firstLayerStyleSettings = FirstLayerStyleSettings(headerImage = headerImage, title = titleSettings)
            // Only the ninth argument is set here, and it carries the same logo used in the
            // header.
            val generalStyleSettings = GeneralStyleSettings(
                null, null, null, null, null, null, null, null, logoImage, null
            )
            val cmpUiSettings = BannerSettings(null, generalStyleSettings, firstLayerStyleSettings, null)

            val cmpViewController = CmpViewController(context, cmpUiSettings)

            try {
                // The lambda runs once the user has finished with the CMP. It starts the consent
                // update and observer step without waiting for it.
                cmpViewController.show {
                    // consent information has changed and settings are updated
                    JPLog.logDebug(
                        TAG,
                        "usercentricsIsReadySoShowCMP showFirstLayer before updateUserConsentsAndInformObserversForConsentsHaveBeenUpdated()"
                    )
                    updateUserConsentsAndInformObservers()
                }
            } catch (exception: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, TAG, exception)
            }
        } catch (exception: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, TAG, exception)
        }
    }

    /**
     * Reads the stored TriState, converts it to a Boolean and logs both, so the log shows what an
     * UNINITIALIZED state turns into. The other five flag checks below follow the same steps for
     * their own keys.
     */
    override fun isConsentDependentBannerAdsEnabled(): Boolean {
        val consentDependentBannerAds = getConsentDependentBannerAds()
        val isConsentDependentBannerAdsEnabled = consentDependentBannerAds.toBoolean()
        JPLog.logDebug(
            TAG,
            "checking isConsentDependentBannerAdsEnabled(): $consentDependentBannerAds, handled as $isConsentDependentBannerAdsEnabled"
        )
        return isConsentDependentBannerAdsEnabled
    }

    override fun isExternalWebContentEnabled(): Boolean {
        val externalWebContent = getExternalWebContent()
        val isExternalWebContentEnabled = externalWebContent.toBoolean()
        JPLog.logDebug(
            TAG,
            "checking isExternalWebContentEnabled(): $externalWebContent, handled as $isExternalWebContentEnabled"
        )
        return isExternalWebContentEnabled
    }

    override fun isFirebaseAnalyticsEnabled(): Boolean {
        val firebaseAnalytics = getFirebaseAnalytics()
        val isFirebaseAnalyticsEnabled = firebaseAnalytics.toBoolean()
        JPLog.logDebug(
            TAG,
            "checking isFirebaseAnalyticsEnabled(): $firebaseAnalytics, handled as $isFirebaseAnalyticsEnabled"
        )
        return isFirebaseAnalyticsEnabled
    }

    override fun isFirebasePerformanceEnabled(): Boolean {
        val firebasePerformance = getFirebasePerformance()
        val isFirebasePerformanceEnabled = firebasePerformance.toBoolean()
        JPLog.logDebug(
            TAG,
            "checking isFirebasePerformanceEnabled(): $firebasePerformance, handled as $isFirebasePerformanceEnabled"
        )
        return isFirebasePerformanceEnabled
    }

    override fun isGemiusCookiesEnabled(): Boolean {
        val gemiusCookies = getGemiusCookies()
        val isGemiusCookiesEnabled = gemiusCookies.toBoolean()
        JPLog.logDebug(
            TAG,
            "checking isGemiusCookiesEnabled(): $gemiusCookies, handled as $isGemiusCookiesEnabled"
        )
        return isGemiusCookiesEnabled
    }

    override fun isSendingTrackingInfoToSnowplowEnabled(): Boolean {
        val sendingTrackingInfoToSnowplow = getSendingTrackingInfoToSnowplow()
        val isSendingTrackingInfoToSnowplowEnabled = sendingTrackingInfoToSnowplow.toBoolean()
        JPLog.logDebug(
            TAG,
            "checking isSendingTrackingInfoToSnowplowEnabled(): $sendingTrackingInfoToSnowplow, handled as $isSendingTrackingInfoToSnowplowEnabled"
        )
        return isSendingTrackingInfoToSnowplowEnabled
    }

    /**
     * The observer is stored through a WeakReference, so registering does not keep it alive.
     * Adding the same observer twice stores two references, and it is then informed twice.
     */
    override fun addObserver(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface) {
        synchronized(observers) {
            observers.add(WeakReference(consentsHaveBeenUpdatedInterface))
        }
    }

    /**
     * Unlike ActivityReadyCallback, the ready callback here ignores the ready status, so the first
     * layer is shown whenever the SDK loads. Errors are logged, and then a retry follows when the
     * device is online.
     */
    override fun showCmp(contextReference: WeakReference<Context?>) {
        if (!BuildConfig.usercentricsEnabled) {
            return
        }

        JPLog.logDebug(TAG, "showCMP before Usercentrics.isReady")
        UsercentricsFacade.load(
            {
                JPLog.logDebug(
                    TAG,
                    "showCMP before usercentricsIsReadySoShowCMP"
                )
                // showFirstLayer builds and shows views, so it is started on the main dispatcher.
                CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                    showFirstLayer(contextReference)
                }
            },
            { usercentricsError: UsercentricsError ->
                // notify error
                CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
                    usercentricsError.reportUsercentricsError()
                }
            }
        )
    }

    override fun removeObserver(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface) {
        synchronized(observers) {
            // a new WeakReference never equals a stored one, so match on the referenced observer
            observers.removeAll { observerReference ->
                observerReference.get() === consentsHaveBeenUpdatedInterface
            }
        }
    }

    // True only when the set is not empty and the first consent found for every template id is granted.
    suspend fun areTemplateIdsAccepted(
        templates: Set<String>,
        consents: List<UsercentricsServiceConsent>
    ): Boolean = coroutineScope {
        // For example, templates {"a", "b"} with consents [a granted, b denied] map to [true,
        // false], so the result is false. A template with no consent at all also counts as false.
        suspendCoroutine { continuation ->
            launch(Dispatchers.Default) {
                if (templates.isEmpty()) {
                    continuation.resume(false)
                    return@launch
                }
                val accepted = templates.map { templateId ->
                    consents.firstOrNull { it.templateId == templateId }?.status == true
                }
                continuation.resume(accepted.all { it })
            }
        }
    }


    /**
     * Holds a strong reference to the activity until the SDK calls back. It then wraps the
     * activity in a WeakReference for showFirstLayer.
     */
    private inner class ActivityReadyCallback(private val activity: Activity) : (UsercentricsReadyStatus) -> Unit {

        override fun invoke(readyStatus: UsercentricsReadyStatus) {
            // When the SDK asks for consent, the first layer is shown. Otherwise the stored
            // consents are updated and observers are informed directly.
            if (readyStatus.shouldCollectConsent) {

                JPLog.logDebug(
                    "UsercentricsConsentManagement", "ActivityLifecycleCallbacks before usercentricsIsReadySoShowCMP"
                )
                CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                    showFirstLayer(WeakReference(activity))
                }
            } else {
                JPLog.logDebug(
                    "UsercentricsConsentManagement", "ActivityLifecycleCallbacks before updateUserConsentsAndInformObserversForConsentsHaveBeenUpdated()"
                )
                updateUserConsentsAndInformObservers()
            }
        }
    }


    /**
     * Error handling runs on the Default dispatcher because handleError suspends and then retries
     * when online.
     */
    private inner class ActivityErrorCallback : (UsercentricsError) -> Unit {
        override fun invoke(error: UsercentricsError) {
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
                JPLog.logDebug(
                    "UsercentricsConsentManagement", "ActivityLifecycleCallbacks before handleError()"
                )
                handleError(error)
            }
        }


    }


    /**
     * Suspends until the SDK either loads or fails. The report is built on the main dispatcher
     * inside this scope. On failure, the message is appended only after handleError, including any
     * retry, has finished.
     */
    private suspend fun consentStatusText(): String = coroutineScope {
        var result = ""

        suspendCoroutine { continuation ->
            UsercentricsFacade.load({
                JPLog.logDebug(
                    "UsercentricsConsentManagement", "getGDPRConsentString() before launch(Dispatchers.Main)"
                )
                launch(Dispatchers.Main) {
                    val sdk = UsercentricsFacade.getSdk()

                    // The six flags come from SharedPreferences, not from the SDK, so they show
                    // the last stored state.
                    result += "\n\nConsent status:"
                    result += "\nisConsentDependentBannerAdsEnabled(): ${isConsentDependentBannerAdsEnabled()}"
                    result += "\nisExternalWebContentEnabled(): ${isExternalWebContentEnabled()}"
                    result += "\nisGemiusCookiesEnabled(): ${isGemiusCookiesEnabled()}"
                    result += "\nisFirebaseAnalyticsEnabled(): ${isFirebaseAnalyticsEnabled()}"
                    result += "\nisFirebasePerformanceEnabled(): ${isFirebasePerformanceEnabled()}"
                    result += "\nisSendingTrackingInfoToSnowplowEnabled(): ${isSendingTrackingInfoToSnowplowEnabled()}"


                    // Categories are sorted by slug. The header is only added at index 0, so an
                    // empty list leaves out the whole section; for example, zero categories means
                    // no "CMP Categories:" line at all.
                    sdk.getCMPData().categories.sortedWith(CategorySlugComparator).forEachIndexed { index, category ->
                        if (index == 0) {
                            result += "\n\nCMP Categories:"
                        }

                        result += "\ncategorySlug=${category.categorySlug}, description=${category.description}, isEssential=${category.isEssential}, label=${category.label}"
                    }

                    // Services are ordered by their category slug. Services in the same category
                    // keep their SDK order, because sortedWith is stable.
                    sdk.getCMPData().services.sortedWith(ServiceSlugComparator).forEachIndexed { index, service ->
                        if (index == 0) {
                            result += "\n\nCMP Services:"
                        }

                        result += "\ncategorySlug=${service.categorySlug}, templateId=${service.templateId}, subConsents=${service.subConsents}, adminSettingsId=${service.adminSettingsId}, dataProcessor=${service.dataProcessor} ..."
                    }

                    // Consents are listed in the order the SDK returns them.
                    sdk.getConsents().forEachIndexed { index, consent ->

                        if (index == 0) {
                            result += "\n\nConsents:"
                        }
                        result += "\ntemplateId=${consent.templateId}, status=${consent.status}, type=${consent.type}, dataProcessor=${consent.dataProcessor}, version=${consent.version}"
                    }

                    // The debug log below still runs after the caller has been resumed.
                    continuation.resume(result)

                    JPLog.logDebug("UsercentricsConsentManagement", "getGDPRConsentString() done")
                }
            }, { usercentricsError ->
                launch(Dispatchers.Default) {
                    handleError(usercentricsError)
                    result += "\n\nFailed to load Usercentrics: " + usercentricsError.message
                    continuation.resume(result)
                }
            })
        }
    }

    /**
     * Despite the name, this compares the category slug of each service. compareValues places a
     * null slug before any non-null slug.
     */
    private object ServiceSlugComparator : Comparator<UsercentricsService> {
        override fun compare(a: UsercentricsService, b: UsercentricsService) =
            compareValues(a.categorySlug, b.categorySlug)
    }

    /**
     * Orders categories by slug, with a null slug first.
     */
    private object CategorySlugComparator : Comparator<UsercentricsCategory> {
        override fun compare(a: UsercentricsCategory, b: UsercentricsCategory) =
            compareValues(a.categorySlug, b.categorySlug)
    }

    /**
     * Resumes with whatever TcStringCallback delivers. If getTCFData throws before calling back,
     * it resumes with null.
     */
    private suspend fun getTcString(usercentricsInstance: UsercentricsInstance2): String? {
        return suspendCoroutine { continuation ->
            try {
                usercentricsInstance.getTCFData(TcStringCallback(continuation))
            } catch ( e: Exception) {
                continuation.resume(null)
            }
        }
    }

    /**
     * Each invoke resumes the continuation with the TC string from the delivered TCFData.
     */
    private class TcStringCallback(val continuation: Continuation<String?>) : Function1<TCFData, Unit> {
        override operator fun invoke(tcfData : TCFData) {
            onTcData(tcfData)
        }

        fun onTcData(tcfData: TCFData) {
            continuation.resume(tcfData.tcString)
        }
    }

    /**
     * The ready status itself is not inspected. Consent data is collected on the Default
     * dispatcher in the scope handed in by fetchUsercentricsConsentData.
     */
    private inner class ReadyStatusCallback(
        private val scope: CoroutineScope,
        private val continuation: Continuation<Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>>
    ) : Function1<UsercentricsReadyStatus, Unit> {
        override operator fun invoke(readyStatus : UsercentricsReadyStatus) {
            onReadyStatus(readyStatus)
        }
        fun onReadyStatus(readyStatus: UsercentricsReadyStatus) {
            JPLog.logDebug("UsercentricsConsentManagement", "getUsercentricsConsentData() before launch(Dispatchers.Default)")
            scope.launch(Dispatchers.Default) {
                consentDataCoroutine(continuation)
            }
        }
    }

    /**
     * Collects consents, the user data's services and the TC string in that order. Any exception
     * along the way is logged, and the caller gets empty lists and a null TC string instead.
     */
    private suspend fun consentDataCoroutine(
        continuation: Continuation<Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>>
    ) {
        try {
            val instance = UsercentricsFacade.getSdk()
            val consents = instance.getConsents()
            val userData = instance.getUserData()
            val services = userData.getServices()
            val tcString = getTcString(instance)
            continuation.resume(Triple(consents, services, tcString))
            JPLog.logDebug("UsercentricsConsentManagement", "getUsercentricsConsentData() done")
        } catch ( ex: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, "UsercentricsConsentManagement", ex)
            continuation.resume(Triple(emptyList(), emptyList(), null))
        }
    }

    /**
     * Passes SDK load errors into consentErrorCoroutine on the Default dispatcher, within the
     * caller's scope.
     */
    private inner class ConsentErrorCallback(
        private val scope: CoroutineScope,
        private val continuation: Continuation<Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>>
    ) : Function1<UsercentricsError, Unit> {
        override operator fun invoke(usercentricsError : UsercentricsError) {
            onError(usercentricsError)
        }
        fun onError(usercentricsError: UsercentricsError) {
            scope.launch(Dispatchers.Default) {
                consentErrorCoroutine(usercentricsError, continuation)
            }
        }
    }

    /**
     * The caller of fetchUsercentricsConsentData stays suspended until logging and any retry have
     * finished, and then receives the empty result.
     */
    private suspend fun consentErrorCoroutine(
        usercentricsError: UsercentricsError,
        continuation: Continuation<Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>>
    ) {
        handleError(usercentricsError)
        continuation.resume(Triple(emptyList(), emptyList(), null))
    }

    /**
     * Logs first and then runs retryIfConnected. The caller resumes only after both are done, and
     * the retry is skipped when offline or when Usercentrics is disabled.
     */
    private suspend fun handleError(error: UsercentricsError) {
        coroutineScope {
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Default) {
                    handleErrorLogCoroutine(error)
                    retryIfConnected()
                    continuation.resume(Unit)
                }
            }
        }
    }

    private fun handleErrorLogCoroutine(usercentricsError: UsercentricsError) {
        // Crashlytics may be unavailable; the error is then logged without it
        val crashlytics: FirebaseCrashlytics? = try {
            Firebase.crashlytics
        } catch ( e: Exception) {
            null
        }
        JPLog.logThrowable(crashlytics, "UsercentricsConsentManagement", usercentricsError)
    }

    /**
     * A non-null TC string is stored in the AppNexus GDPR settings, while null resets them.
     */
    fun handleTcStringCoroutine(tcString: String?) {
        JPLog.logDebug("UsercentricsConsentManagement", "handleTcString($tcString) initiated")
        if (tcString != null) {
            ANGDPRSettings.setConsentString(context, tcString)
        } else {
            ANGDPRSettings.reset(context)
        }
        // Runs after either branch, so consent is marked as required whether or not a TC string
        // was present.
        ANGDPRSettings.setConsentRequired(context, true)
        JPLog.logDebug("UsercentricsConsentManagement", "handleTcString($tcString) done")
    }

    /**
     * Catching here keeps one failing observer from failing its sibling coroutine, which shares
     * the same parent launch. The Crashlytics lookup is guarded as well, so a missing Crashlytics
     * does not hide the logged error.
     */
    private suspend fun informObserversCoroutine(observer: ConsentsHaveBeenUpdatedInterface) {
        try {
            observer.handleConsentUpdate()
        } catch ( ex: Exception) {
            val crashlytics: FirebaseCrashlytics? = try {
                Firebase.crashlytics
            } catch ( e: Exception) {
                null
            }
            JPLog.logThrowable(crashlytics, "UsercentricsConsentManagement", ex)
        }
    }

    /**
     * The key strings name entries in the SharedPreferences file. If a value is renamed, the state
     * already stored under the old name is no longer found, and reads report UNINITIALIZED.
     */
    private companion object {
        const val TAG = "UsercentricsConsentManagement"
        const val CONSENT_DEPENDENT_BANNER_ADS_PATH_2 = "ConsentDependentBannerAds"
        const val EXTERNAL_WEB_CONTENT_PATH_2 = "ExternalWebContent"
        const val FIREBASE_ANALYTICS_PATH_2 = "FirebaseAnalytics"
        const val FIREBASE_PERFORMANCE_PATH_2 = "FirebasePerformance"
        const val GEMIUS_COOKIES_PATH_2 = "GemiusCookies"
        const val SENDING_TRACKING_INFO_TO_SNOWPLOW_PATH_2 = "SendingTrackingInfoToSnowplow"
    }

}
