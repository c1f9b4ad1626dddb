/*
 * Calls the facade's hide, then re-runs the management object's initialize with its own context,
 * and logs any exception instead of rethrowing it.
 */
package app.consent2

import app.consent.ui.UsercentricsFacade
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog

internal suspend fun retryIfConnectedCoroutine(management: UsercentricsConsentManagement) {
    try {
        UsercentricsFacade.hide()
        // Skipped if hide throws, since both calls share one try block.
        management.initialize(management.context)
    } catch (e: Exception) {
        // Crashlytics may be unavailable; the error is then logged without it.
        val crashlytics: FirebaseCrashlytics? =
            try {
                Firebase.crashlytics
            } catch (ignored: Exception) {
                null
            }
        // Crashlytics may be null here, so the logger is handed whatever was obtained.
        JPLog.logThrowable(crashlytics, "UsercentricsConsentManagement", e)
    }
}
