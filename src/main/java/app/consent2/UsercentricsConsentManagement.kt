package app.consent2

import android.app.Activity
import com.usercentrics.sdk.Usercentrics
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.errors.UsercentricsError
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

object UsercentricsConsentManagement {

    // True only when the set is not empty and the first consent found for every template id is granted.
    suspend fun areTemplateIdsAccepted(
        templates: Set<String>,
        consents: List<UsercentricsServiceConsent>
    ): Boolean = coroutineScope {
        // The continuation is resumed exactly once on every path, and coroutineScope returns only
        // after the launched child finishes as well.
        suspendCoroutine { continuation ->
            launch(Dispatchers.Default) {
                if (templates.isEmpty()) {
                    continuation.resume(false)
                    return@launch
                }
                // A template id with no matching consent counts as not granted, because a null
                // status is not equal to true.
                val accepted = templates.map { templateId ->
                    consents.firstOrNull { it.templateId == templateId }?.status == true
                }
                continuation.resume(accepted.all { it })
            }
        }
    }


    /**
     * If consent must be collected, the CMP is shown on the main thread. Otherwise stored consents
     * are refreshed and observers are told directly.
     */
    private class ReadyStatusCallback(private val activity: Activity) : (UsercentricsReadyStatus) -> Unit {

        override fun invoke(readyStatus: UsercentricsReadyStatus) {
            if (readyStatus.shouldCollectConsent) {

                JPLog.logDebug(
                    "UsercentricsConsentManagement", "ActivityLifecycleCallbacks before usercentricsIsReadySoShowCMP"
                )
                // This scope is not tied to any caller, so showing the CMP is not cancelled with
                // the callback's caller.
                CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                    usercentricsIsReadySoShowCMP(WeakReference(activity))
                }
            } else {
                JPLog.logDebug(
                    "UsercentricsConsentManagement", "ActivityLifecycleCallbacks before updateUserConsentsAndInformObserversForConsentsHaveBeenUpdated()"
                )
                updateUserConsentsAndInformObserversForConsentsHaveBeenUpdated()
            }
        }
    }


    /**
     * Errors are logged and handled on Dispatchers.Default in a standalone scope, not on the
     * thread that reports them.
     */
    private object ConsentErrorCallback : (UsercentricsError) -> Unit {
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
     * Builds a multi-line diagnostic text. If the SDK fails to get ready, the text holds the
     * failure message instead of consent details.
     */
    suspend fun getGDPRConsentString(): String = coroutineScope {
        var result = ""

        suspendCoroutine { continuation ->
            Usercentrics.isReady({
                JPLog.logDebug(
                    "UsercentricsConsentManagement", "getGDPRConsentString() before launch(Dispatchers.Main)"
                )
                // This coroutine belongs to the enclosing coroutineScope, so the function also
                // waits for it to finish.
                launch(Dispatchers.Main) {
                    val sdk = Usercentrics.instance

                    result += "\n\nConsent status:"
                    result += "\nisConsentDependentBannerAdsEnabled(): ${UsercentricsConsentManagement.isConsentDependentBannerAdsEnabled()}"
                    result += "\nisExternalWebContentEnabled(): ${UsercentricsConsentManagement.isExternalWebContentEnabled()}"
                    result += "\nisGemiusCookiesEnabled(): ${UsercentricsConsentManagement.isGemiusCookiesEnabled()}"
                    result += "\nisFirebaseAnalyticsEnabled(): ${UsercentricsConsentManagement.isFirebaseAnalyticsEnabled()}"
                    result += "\nisFirebasePerformanceEnabled(): ${UsercentricsConsentManagement.isFirebasePerformanceEnabled()}"
                    result += "\nisSendingTrackingInfoToSnowplowEnabled(): ${UsercentricsConsentManagement.isSendingTrackingInfoToSnowplowEnabled()}"


                    // Each section header is written only when its list is non-empty. Sorting is
                    // stable, so items with equal slugs keep the SDK's order.
                    sdk.getCMPData().categories.sortedWith(CategorySlugComparator).forEachIndexed { index, category ->
                        if (index == 0) {
                            result += "\n\nCMP Categories:"
                        }

                        result += "\ncategorySlug=${category.categorySlug}, description=${category.description}, isEssential=${category.isEssential}, label=${category.label}"
                    }

                    sdk.getCMPData().services.sortedWith(ServiceSlugComparator).forEachIndexed { index, service ->
                        if (index == 0) {
                            result += "\n\nCMP Services:"
                        }

                        result += "\ncategorySlug=${service.categorySlug}, templateId=${service.templateId}, subConsents=${service.subConsents}, adminSettingsId=${service.adminSettingsId}, dataProcessor=${service.dataProcessor} ..."
                    }

                    // Consents are listed in SDK order, unsorted.
                    sdk.getConsents().forEachIndexed { index, consent ->

                        if (index == 0) {
                            result += "\n\nConsents:"
                        }
                        result += "\ntemplateId=${consent.templateId}, status=${consent.status}, type=${consent.type}, dataProcessor=${consent.dataProcessor}, version=${consent.version}"
                    }

                    // The text is handed back before the final log line runs.
                    continuation.resume(result)

                    JPLog.logDebug("UsercentricsConsentManagement", "getGDPRConsentString() done")
                }
            }, { usercentricsError ->
                launch(Dispatchers.Default) {
                    handleError(usercentricsError)
                    // The failure text is appended only after handleError returns.
                    result += "\n\nFailed to load Usercentrics: " + usercentricsError.message
                    continuation.resume(result)
                }
            })
        }
    }

    /**
     * compareValues orders a null slug before any non-null slug.
     */
    private object ServiceSlugComparator : Comparator<UsercentricsService> {
        override fun compare(a: UsercentricsService, b: UsercentricsService) =
            compareValues(a.categorySlug, b.categorySlug)
    }

    private object CategorySlugComparator : Comparator<UsercentricsCategory> {
        override fun compare(a: UsercentricsCategory, b: UsercentricsCategory) =
            compareValues(a.categorySlug, b.categorySlug)
    }
}
