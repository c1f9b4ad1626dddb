/*
 * Turns a saved consent snapshot into per-feature flags on the manager, then notifies the
 * manager's observers. ConsentsUpdateCoroutine launches the work on the main dispatcher in the
 * given scope and suspends its caller until the inform step returns. The inform step first passes
 * the triple's third element to the TC-string handler. It then checks the marketing category
 * against the whole triple and four template ids against the triple's first list. Each result is
 * converted with toMultilevelLogic before it goes to a setter.
 */
package app.consent2

import activityutils.toMultilevelLogic
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import dk.jp.common.JPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

internal class ConsentsUpdateCoroutine(
    private val savedConsents: Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>,
    private val manager: UsercentricsConsentManagement
) {
    // Suspends until the launched inform step has finished
    suspend operator fun invoke(scope: CoroutineScope) = suspendCoroutine<Unit> { continuation ->
        scope.launch(Dispatchers.Main) {
            ConsentsUpdateInformStep(savedConsents, manager).invoke()
            // Resumed only after every flag write and the observer notification, so the caller
            // continues with updated state.
            continuation.resume(Unit)
        }
    }
}

private class ConsentsUpdateInformStep(
    private val savedConsents: Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>,
    private val manager: UsercentricsConsentManagement
) {
    suspend operator fun invoke() {
        manager.handleTcStringCoroutine(savedConsents.third)
        // The single marketing result drives both the banner-ads and external-web-content flags,
        // so these two always match.
        val marketingUserConsent = manager.isCategoryConsented("marketing", savedConsents)
        manager.setConsentDependentBannerAds(marketingUserConsent.toMultilevelLogic())
        manager.setExternalWebContent(marketingUserConsent.toMultilevelLogic())
        // Each template id lookup receives only the service consents in the triple's first list,
        // not the service definitions.
        val firstServiceUserConsent = manager.isTemplateIdConsented("rycTeqVoOiZm", savedConsents.first)
        manager.setGemiusCookies(firstServiceUserConsent.toMultilevelLogic())

        val secondServiceUserConsent =
            manager.isTemplateIdConsented("uNl9XGnZC", savedConsents.first)
        manager.setFirebaseAnalytics(secondServiceUserConsent.toMultilevelLogic())
        val thirdServiceUserConsent =
            manager.isTemplateIdConsented("2rhWushaj", savedConsents.first)
        manager.setFirebasePerformance(thirdServiceUserConsent.toMultilevelLogic())

        val fourthServiceUserConsent = manager.isTemplateIdConsented("1QS3Ube6c", savedConsents.first)
        manager.setSendingTrackingInfoToSnowplow(fourthServiceUserConsent.toMultilevelLogic())

        JPLog.logDebug(
            "UsercentricsConsentManagement",
            "updateUserConsentsAndInformObserversForConsentsHaveBeenUpdated() before informObserversForConsentsHaveBeenUpdated()"
        )
        // Observers are told only after every flag setter above has run, so they read the new
        // values.
        manager.informObserversForConsentsHaveBeenUpdated()
        JPLog.logDebug(
            "UsercentricsConsentManagement",
            "updateUserConsentsAndInformObserversForConsentsHaveBeenUpdated() after informObserversForConsentsHaveBeenUpdated()"
        )
    }
}
