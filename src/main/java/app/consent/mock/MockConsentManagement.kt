/*
 * Answers consent queries from a globally selected ConsentMode read through ConsentStateProvider,
 * so one build can simulate a single granted consent or defer to a real Usercentrics-backed
 * manager. Every method re-reads the mode on each call, so switching modes at runtime takes effect
 * on the next query or lifecycle event without rebuilding this object. In REAL_STATE, calls pass
 * through to realConsentManagement when it is present, and otherwise return false or do nothing.
 * In the other modes, the real manager is never touched.
 */
package app.consent.mock

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import consent.ConsentManagement
import consentstate.ConsentMode
import consentstate.ConsentStateProvider
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import kotlin.coroutines.resume
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.consent2.UsercentricsConsentManagement

/**
 * Consent management that grants exactly the consent selected by the current [ConsentMode],
 * and delegates to [realConsentManagement] only in [ConsentMode.REAL_STATE].
 */
class MockConsentManagement(
    applicationContext: Context,
    private val realConsentManagement: UsercentricsConsentManagement? = null,
) : ConsentManagement(applicationContext) {
    /**
     * The returned object holds no mode of its own, and each callback checks the mode at the
     * moment the event arrives.
     */
    override fun createLifecycleCallbacks(): Application.ActivityLifecycleCallbacks {
        return object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(
                activity: Activity,
                savedInstanceState: Bundle?,
            ) {
                if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
                    // On every forwarded event, this asks the real manager for its callbacks and
                    // passes the event to whatever it returns; in mock modes the real manager sees
                    // no lifecycle events at all.
                    realConsentManagement?.createLifecycleCallbacks()?.onActivityCreated(
                        activity,
                        savedInstanceState,
                    )
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
                    realConsentManagement?.createLifecycleCallbacks()?.onActivityDestroyed(activity)
                }
            }

            override fun onActivityPaused(activity: Activity) {
                if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
                    realConsentManagement?.createLifecycleCallbacks()?.onActivityPaused(activity)
                }
            }

            override fun onActivityResumed(activity: Activity) {
                if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
                    realConsentManagement?.createLifecycleCallbacks()?.onActivityResumed(activity)
                }
            }

            override fun onActivitySaveInstanceState(
                activity: Activity,
                bundle: Bundle,
            ) {
                if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
                    realConsentManagement?.createLifecycleCallbacks()?.onActivitySaveInstanceState(
                        activity,
                        bundle,
                    )
                }
            }

            override fun onActivityStarted(activity: Activity) {
                if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
                    realConsentManagement?.createLifecycleCallbacks()?.onActivityStarted(activity)
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
                    realConsentManagement?.createLifecycleCallbacks()?.onActivityStopped(activity)
                }
            }
        }
    }

    /**
     * The result is the real string when the mode is REAL_STATE and the real manager returns
     * non-null. Otherwise it is the mode text: FIREBASE_ANALYTICS yields "Mocked consent state ==
     * FIREBASE_ANALYTICS", and REAL_STATE with no real manager yields "Mocked consent state ==
     * REAL_STATE".
     */
    override suspend fun getGdprConsentString(): String =
        coroutineScope {
            // The launched child runs inside coroutineScope, so cancelling the caller cancels both
            // the child and this continuation.
            suspendCancellableCoroutine { continuation ->
                launch {
                    // Falls back to a description of the mocked mode when no real string is available
                    val result =
                        (
                            if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
                                realConsentManagement?.getGdprConsentString()
                            } else {
                                null
                            }
                        ) ?: "Mocked consent state == ${ConsentStateProvider.getConsentMode().name}"
                    // The mode is read again here for the fallback text, so a switch between the
                    // two reads shows the newer mode's name.
                    continuation.resume(result)
                }
                // Only cancellations that carry a cause are logged to Crashlytics; a null cause is
                // skipped.
                continuation.invokeOnCancellation {
                    if (it != null) {
                        JPLog.logThrowable(Firebase.crashlytics, "MockConsentManagement", it)
                    }
                }
            }
        }

    /**
     * Each mocked mode grants exactly one consent, so in SNOWPLOW mode only isSendingTrackingInfoToSnowplowEnabled
     * returns true. REAL_STATE without a real manager denies everything.
     */
    override fun isConsentDependentBannerAdsEnabled(): Boolean {
        return when (ConsentStateProvider.getConsentMode()) {
            // A null real manager, or REAL_STATE without one, falls through to false rather than
            // throwing.
            ConsentMode.REAL_STATE -> realConsentManagement?.isConsentDependentBannerAdsEnabled() ?: false
            ConsentMode.CONSENT_DEPENDENT_BANNER_ADS -> true
            else -> false
        }
    }

    override fun isExternalWebContentEnabled(): Boolean {
        // EXTERNAL_WEB_CONTENT mode returns true here, while GEMIUS mode, for example, returns
        // false.
        return when (ConsentStateProvider.getConsentMode()) {
            ConsentMode.REAL_STATE -> realConsentManagement?.isExternalWebContentEnabled() ?: false
            ConsentMode.EXTERNAL_WEB_CONTENT -> true
            else -> false
        }
    }

    override fun isFirebaseAnalyticsEnabled(): Boolean {
        // FIREBASE_ANALYTICS mode is the only mocked mode that enables analytics;
        // FIREBASE_PERFORMANCE mode leaves it false.
        return when (ConsentStateProvider.getConsentMode()) {
            ConsentMode.REAL_STATE -> realConsentManagement?.isFirebaseAnalyticsEnabled() ?: false
            ConsentMode.FIREBASE_ANALYTICS -> true
            else -> false
        }
    }

    override fun isFirebasePerformanceEnabled(): Boolean {
        // FIREBASE_PERFORMANCE mode returns true; every other mocked mode returns false.
        return when (ConsentStateProvider.getConsentMode()) {
            ConsentMode.REAL_STATE -> realConsentManagement?.isFirebasePerformanceEnabled() ?: false
            ConsentMode.FIREBASE_PERFORMANCE -> true
            else -> false
        }
    }

    override fun isGemiusCookiesEnabled(): Boolean {
        // GEMIUS mode returns true; REAL_STATE asks the real manager, defaulting to false.
        return when (ConsentStateProvider.getConsentMode()) {
            ConsentMode.REAL_STATE -> realConsentManagement?.isGemiusCookiesEnabled() ?: false
            ConsentMode.GEMIUS -> true
            else -> false
        }
    }

    override fun isSendingTrackingInfoToSnowplowEnabled(): Boolean {
        // SNOWPLOW mode returns true; REAL_STATE asks the real manager, defaulting to false.
        return when (ConsentStateProvider.getConsentMode()) {
            ConsentMode.REAL_STATE -> realConsentManagement?.isSendingTrackingInfoToSnowplowEnabled() ?: false
            ConsentMode.SNOWPLOW -> true
            else -> false
        }
    }

    override fun addObserver(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface) {
        // Registration reaches the real manager only in REAL_STATE; an observer added in a mock
        // mode is never notified, even after switching to REAL_STATE.
        if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
            realConsentManagement?.addObserver(consentsHaveBeenUpdatedInterface)
        }
    }

    /**
     * In mock modes this call returns without using the context reference.
     */
    override fun showCmp(contextReference: WeakReference<Context?>) {
        // The real consent dialog is shown only in REAL_STATE.
        if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
            realConsentManagement?.showCmp(contextReference)
        }
    }

    override fun removeObserver(consentsHaveBeenUpdatedInterface: ConsentsHaveBeenUpdatedInterface) {
        // Removal is forwarded only in REAL_STATE, so an observer added in REAL_STATE must be
        // removed before switching to a mock mode to reach the real manager.
        if (ConsentStateProvider.getConsentMode() == ConsentMode.REAL_STATE) {
            realConsentManagement?.removeObserver(consentsHaveBeenUpdatedInterface)
        }
    }
}
