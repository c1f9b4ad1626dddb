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
import activityutils.toTriState
import app.BuildConfig
import app.consent.ui.BannerSettings
import cmp.CmpImage
import app.consent.ui.CmpViewController
import app.consent.ui.FirstLayerStyleSettings
import app.consent.ui.GeneralStyleSettings
import app.consent.ui.HeaderImage
import cmp.ImageAlignment
import cmp.TextAlignment
import cmp.TitleSettings
import app.consent.ui.UsercentricsFacade
import app.consent.ui.UsercentricsInstance2
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import consent.ConsentManagement
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import no.energiwatch.R
import resources.ResourceDrawables
import resourcevalues.ResourceValues
import java.lang.ref.WeakReference
import java.util.Collections
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class UsercentricsConsentManagement(
    applicationContext: Context?,
) : ConsentManagement(applicationContext) {

    /**
     * Weak references let an observer that is never removed still be garbage collected. A
     * collected entry yields null from get() and is skipped when notifying.
     */
    private val observers: MutableCollection<WeakReference<ConsentsHaveBeenUpdatedInterface>>
    private val preferences: SharedPreferences?

    init {
        initialize(applicationContext)
        // The file name is TAG. Renaming TAG switches to a new, empty preferences file, and every
        // getter then reports UNINITIALIZED.
        preferences = applicationContext?.getSharedPreferences(
            TAG,
            Context.MODE_PRIVATE
        )
        // A synchronizedCollection locks single calls only. Iteration and removeAll must hold the
        // collection's own monitor, which is why every loop over observers sits in
        // synchronized(observers).
        observers = Collections.synchronizedCollection(ArrayList())
    }

    /**
     * Each async is awaited before the next one starts, so templates are checked one at a time in
     * iteration order. The first consented template returns true; an empty set returns false.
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
     * Returns UNINITIALIZED when there is no preferences object or the key was never written. It
     * does the same when the read throws, for example a ClassCastException from getBoolean if the
     * key holds a non-Boolean value.
     */
    private fun SharedPreferences?.readConsentState(key: String): TriState {
        // TriState.UNINITIALIZED if there is no SharedPreferences object to read from
        if (this == null) {
            return TriState.UNINITIALIZED
        }
        try {
            return when {
                // return a state only if the key has been stored
                contains(key) -> getBoolean(key, false).toTriState()
                else -> TriState.UNINITIALIZED
            }
        } catch (exception: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, TAG, exception)
        }
        return TriState.UNINITIALIZED
    }

    private suspend fun UsercentricsInstance2.fetchConsentString(): String =
        coroutineScope {
            val result = GetTcStringCoroutine(this@fetchConsentString)
            return@coroutineScope result
        }

    private suspend fun fetchUsercentricsConsentData(): Triple<
            List<UsercentricsServiceConsent>,
            List<UsercentricsService>,
            String?>? = coroutineScope {
        // When Usercentrics is disabled, this returns empty lists and a null string, never null.
        // Callers get a usable "nothing consented" triple.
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
                UsercentricsFacade.isReady(
                    ReadyStatusCallback(this@coroutineScope, continuation, this@UsercentricsConsentManagement),
                    ConsentErrorCallback(this@coroutineScope, this@UsercentricsConsentManagement, continuation)
                )
            } catch (exception: Exception) {
                // If isReady throws before either callback runs, resuming here keeps the caller
                // from staying suspended forever.
                JPLog.logThrowable(Firebase.crashlytics, TAG, exception)
                continuation.resume(Triple(emptyList(), emptyList(), null))
            }
        }
    }

    private suspend fun UsercentricsError.reportUsercentricsError() {
        coroutineScope {
            HandleErrorCoroutine(this@reportUsercentricsError, this@UsercentricsConsentManagement)
        }
    }

    private fun handleEvent(event: String) {
        // The scope has no parent Job, so nothing outside cancels this work. It runs to completion
        // regardless of any activity lifecycle.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            HandleTcStringCoroutine(event, this@UsercentricsConsentManagement)
            return@launch
        }
    }

    fun informObserversForConsentsHaveBeenUpdated() {
        // The device-information flag is set before observers are notified, so observers that read
        // it see the update.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            context?.let { applicationContext ->
                DeviceInformationHolder(applicationContext).deviceInformation.setUpdated(true)
            }
            // inform about updated information
            synchronized(observers) {
                for (observerReference in observers) {
                    observerReference
                        .get()
                        ?.let { observer: ConsentsHaveBeenUpdatedInterface ->
                            launch(Dispatchers.Default) {
                                InformObserversCoroutine(observer)
                            }
                        }
                }
            }
        }
    }

    private fun initialize(applicationContext: Context?) {
        // With no context there is nothing to initialize, and preferences will also be null.
        applicationContext ?: return

        if (!BuildConfig.usercentricsEnabled) {
            return
        }

        // Startup runs in the application-wide scope on Dispatchers.Default, so construction does
        // not block the calling thread.
        applicationContext
            .getCoroutineScope()
            .launch(Dispatchers.Default) {
                InitUsercentricsCoroutine(applicationContext, this@UsercentricsConsentManagement, this)
                return@launch
            }
    }

    suspend fun isCategoryConsented(
        categorySlug: String,
        usercentricsConsentData: Triple<
                List<UsercentricsServiceConsent>,
                List<UsercentricsService>,
                String?
                >,
    ): Boolean = coroutineScope {
        IsCategoryAcceptedCoroutine(usercentricsConsentData, this@UsercentricsConsentManagement, categorySlug)
    }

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

    suspend fun isTemplateIdConsented(
        templateId: String,
        usercentricsServiceConsents: List<UsercentricsServiceConsent>,
    ): Boolean = coroutineScope {
        IsTemplateIdAcceptedCoroutine(templateId, this@UsercentricsConsentManagement, usercentricsServiceConsents)
    }

    private suspend fun retryIfConnected() {
        coroutineScope {
            // Offline or disabled, this returns at once without retrying.
            if (!BuildConfig.usercentricsEnabled || !NetworkConnectivityMonitor.isConnected()) {
                return@coroutineScope
            }

            // wait until the retry resumes the continuation
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    RetryIfConnectedCoroutine(this@UsercentricsConsentManagement, continuation)
                    return@launch
                }
            }
        }
    }

    private fun setConsentDependentBannerAds(state: TriState) {
        // After any write the key exists, so later reads go through getBoolean().toTriState()
        // instead of reporting a missing key. apply() updates memory at once and writes to disk in
        // the background.
        preferences?.edit()?.putBoolean(CONSENT_DEPENDENT_BANNER_ADS_PATH_2, state.toBoolean())?.apply()
    }

    private fun setExternalWebContent(state: TriState) {
        preferences?.edit()?.putBoolean(EXTERNAL_WEB_CONTENT_PATH_2, state.toBoolean())?.apply()
    }

    private fun setFirebaseAnalytics(state: TriState) {
        preferences?.edit()?.putBoolean(FIREBASE_ANALYTICS_PATH_2, state.toBoolean())?.apply()
    }

    private fun setFirebasePerformance(state: TriState) {
        preferences?.edit()?.putBoolean(FIREBASE_PERFORMANCE_PATH_2, state.toBoolean())?.apply()
    }

    private fun setGemiusCookies(state: TriState) {
        preferences?.edit()?.putBoolean(GEMIUS_COOKIES_PATH_2, state.toBoolean())?.apply()
    }

    private fun setSendingTrackingInfoToSnowplow(state: TriState) {
        preferences?.edit()?.putBoolean(SENDING_TRACKING_INFO_TO_SNOWPLOW_PATH_2, state.toBoolean())?.apply()
    }

    suspend fun applyConsentData(usercentricsConsentData: Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>) {
        coroutineScope {
            ConsentsUpdateCoroutine(usercentricsConsentData, this@UsercentricsConsentManagement)
        }
    }

    private fun updateUserConsentsAndInformObservers() {
        // Fire-and-forget: the caller returns at once, and the update runs later on
        // Dispatchers.Default.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            updateUserConsentsAndInformObserversSuspend()
        }
    }

    override fun createLifecycleCallbacks() =
        object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                // Only ArticleListActivity starts the readiness check. Every other activity is
                // ignored here.
                if (activity !is ArticleListActivity) {
                    return
                }

                if (!BuildConfig.usercentricsEnabled) {
                    return
                }

                JPLog.logDebug(TAG, "ActivityLifecycleCallbacks before Usercentrics.isReady")
                UsercentricsFacade.isReady(
                    ActivityReadyCallback(this@UsercentricsConsentManagement, activity),
                    ActivityErrorCallback(this@UsercentricsConsentManagement)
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
     * Suspends until ConsentsSuspendLoadStep resumes the continuation. The launch runs inside this
     * coroutineScope, so the function also waits for that child to finish.
     */
    private suspend fun updateUserConsentsAndInformObserversSuspend() {
        coroutineScope {
            // wait until the update step resumes the continuation
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Default) {
                    ConsentsSuspendLoadStep(this@UsercentricsConsentManagement, continuation)
                    return@launch
                }
            }
        }
    }

    override suspend fun getGdprConsentString(): String {
        return coroutineScope {
            if (!BuildConfig.usercentricsEnabled) {
                // When disabled, this returns a diagnostic text instead of a consent string.
                return@coroutineScope "BuildConfig.usercentricsEnabled: " + BuildConfig.usercentricsEnabled
            }

            // wait until one of the callbacks resumes the continuation
            suspendCoroutine { continuation ->
                val stringBuilder = StringBuilder("Consent information:")

                JPLog.logDebug(
                    TAG,
                    "getGDPRConsentString() before Usercentrics.isReady"
                )

                UsercentricsFacade.isReady(
                    ConsentStringReadyCallback(this@coroutineScope, continuation, stringBuilder, this@UsercentricsConsentManagement),
                    ConsentStringErrorCallback(this@coroutineScope, this@UsercentricsConsentManagement, stringBuilder, continuation)
                )
            }
        }
    }

    private fun showFirstLayer(contextReference: WeakReference<Context?>) {
        if (!BuildConfig.usercentricsEnabled) {
            return
        }

        // show the CMP using UsercentricsSDK
        try {
            // The context is held weakly. If it has already been collected, no CMP is shown and
            // nothing is logged.
            val context: Context = contextReference.get() ?: return

            val logoImage = ResourceDrawables.getDrawable(context, R.drawable.toolbar_image)?.let { drawable: Drawable ->
                CmpImage.Image2(drawable)
            }

            // Without a logo drawable there is no header image, and the general style settings get
            // a null logo as well.
            val headerImage = if (logoImage != null) {
                val alignment = ImageAlignment.CENTER
                // A missing or unreadable height dimension is logged and left null. The logo is
                // still shown.
                val height: Float? = try {
                    ResourceValues.getFloat(context.resources, R.dimen.usercentrics_image_height)
                } catch (exception: Exception) {
                    JPLog.logThrowable(Firebase.crashlytics, TAG, exception, "")
                    null
                }
                HeaderImage.Logo(logoImage, alignment, height)
            } else {
                null
            }

            val titleSettings = TitleSettings.Custom(TextAlignment.CENTER)
            val firstLayerStyleSettings = FirstLayerStyleSettings(
                headerImage, null, null, null, null, null, null, titleSettings
            )
            val generalStyleSettings = GeneralStyleSettings(
                null, null, null, null, null, null, null, null, logoImage, null
            )
            val cmpUiSettings = BannerSettings(null, generalStyleSettings, firstLayerStyleSettings, null)

            val cmpViewController = CmpViewController(context, cmpUiSettings)

            // The inner catch logs failures of showFirstLayer itself. The outer catch logs
            // failures while building the settings, so neither kind reaches the caller.
            try {
                // This block runs after the first layer reports a consent change. It reloads the
                // stored consents and then notifies observers.
                cmpViewController.showFirstLayer {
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

    override fun isConsentDependentBannerAdsEnabled(): Boolean {
        val consentDependentBannerAds = getConsentDependentBannerAds()
        // Stored consents are tri-state; toBoolean() decides how UNINITIALIZED is treated. The log
        // records both the raw state and the resulting Boolean.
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
     * Adding the same observer twice stores two references, and it is then notified twice.
     * removeObserver drops every copy.
     */
    override fun addObserver(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface) {
        synchronized(observers) {
            observers.add(WeakReference(consentsHaveBeenUpdatedInterface))
        }
    }

    override fun showCmp(contextReference: WeakReference<Context?>) {
        if (!BuildConfig.usercentricsEnabled) {
            return
        }

        JPLog.logDebug(TAG, "showCMP before Usercentrics.isReady")
        UsercentricsFacade.isReady(
            {
                JPLog.logDebug(
                    TAG,
                    "showCMP before usercentricsIsReadySoShowCMP"
                )
                // Showing the first layer touches UI, so it is posted to Dispatchers.Main.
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

    private companion object {
        const val TAG = "UsercentricsConsentManagement"
        /**
         * These strings are stored preference keys. Changing one orphans the saved value, and its
         * getter falls back to UNINITIALIZED.
         */
        const val CONSENT_DEPENDENT_BANNER_ADS_PATH_2 = "ConsentDependentBannerAds"
        const val EXTERNAL_WEB_CONTENT_PATH_2 = "ExternalWebContent"
        const val FIREBASE_ANALYTICS_PATH_2 = "FirebaseAnalytics"
        const val FIREBASE_PERFORMANCE_PATH_2 = "FirebasePerformance"
        const val GEMIUS_COOKIES_PATH_2 = "GemiusCookies"
        const val SENDING_TRACKING_INFO_TO_SNOWPLOW_PATH_2 = "SendingTrackingInfoToSnowplow"
    }

}
