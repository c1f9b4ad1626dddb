package app.consent2

import app.consent.ui.UsercentricsFacade
import app.consent.ui.UsercentricsInstance2
import com.appnexus.opensdk.ANGDPRSettings
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.common.JPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class UsercentricsConsentManagement {

    private suspend fun getTcString(usercentricsInstance: UsercentricsInstance2): String? {
        // Resumes with the callback's TC string, or with null if getTCFData throws before the
        // callback is registered.
        return suspendCoroutine { continuation ->
            try {
                usercentricsInstance.getTCFData(TcStringCallback(continuation))
            } catch ( e: Exception) {
                continuation.resume(null)
            }
        }
    }

    private class TcStringCallback(val continuation: Continuation<String?>) : Function1<TCFData, Unit> {
        override operator fun invoke(tcfData : TCFData) {
            onTcData(tcfData)
        }

        fun onTcData(tcfData: TCFData) {
            continuation.resume(tcfData.tcString)
        }
    }

    /**
     * The ready status value is not inspected; any ready callback triggers a full data read.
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
            // The SDK reads run on Dispatchers.Default rather than inside the callback itself.
            scope.launch(Dispatchers.Default) {
                consentDataCoroutine(continuation)
            }
        }
    }

    /**
     * Reads consents, services and TC string, then resumes exactly once. Any exception resumes
     * with empty lists and a null TC string, so the caller always gets a Triple.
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

    private suspend fun consentErrorCoroutine(
        usercentricsError: UsercentricsError,
        continuation: Continuation<Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>>
    ) {
        // The caller's continuation is resumed only after logging and retrySdk have finished, with
        // the same empty result as a failed read.
        handleError(usercentricsError)
        continuation.resume(Triple(emptyList(), emptyList(), null))
    }

    /**
     * coroutineScope waits for the launched child, so this returns only after retrySdk and the
     * inner resume complete.
     */
    private suspend fun handleError(error: UsercentricsError) {
        coroutineScope {
            suspendCoroutine<Unit> { continuation ->
                launch(Dispatchers.Default) {
                    handleErrorLogCoroutine(error)
                    retrySdk()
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
     * A null TC string clears any stored consent string instead of keeping a stale one. Consent is
     * marked as required in both cases.
     */
    private fun handleTcStringCoroutine(tcString: String?) {
        JPLog.logDebug("UsercentricsConsentManagement", "handleTcString($tcString) initiated")
        if (tcString != null) {
            ANGDPRSettings.setConsentString(context, tcString)
        } else {
            ANGDPRSettings.reset(context)
        }
        ANGDPRSettings.setConsentRequired(context, true)
        JPLog.logDebug("UsercentricsConsentManagement", "handleTcString($tcString) done")
    }

    /**
     * Observer failures are logged and swallowed, so one faulty observer never propagates an
     * exception to the caller.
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
}
