package consent

import android.app.Application
import android.content.Context
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import java.lang.ref.WeakReference

/**
 * The consents the app asks for before it turns on ads, web content and tracking.
 */
abstract class ConsentManagement(applicationContext: Context?) {
    /** Created once, so the same callbacks can be registered and unregistered. */
    val lifecycleCallbacks: Application.ActivityLifecycleCallbacks by lazy { createLifecycleCallbacks() }

    abstract fun createLifecycleCallbacks(): Application.ActivityLifecycleCallbacks

    abstract suspend fun getGdprConsentString(): String

    abstract fun isConsentDependentBannerAdsEnabled(): Boolean

    abstract fun isExternalWebContentEnabled(): Boolean

    abstract fun isFirebaseAnalyticsEnabled(): Boolean

    abstract fun isFirebasePerformanceEnabled(): Boolean

    abstract fun isGemiusCookiesEnabled(): Boolean

    abstract fun isSendingTrackingInfoToSnowplowEnabled(): Boolean

    abstract fun addObserver(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface)

    abstract fun showCmp(contextReference: WeakReference<Context?>)

    abstract fun removeObserver(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface)
}
