/*
 * Fetches and activates Firebase Remote Config, then has three collaborators publish values read
 * from it, and exposes Firestore paths read straight from remote config. The sync entry point runs
 * on the main dispatcher and first suspends on fetchAndUpdate. That step caps the fetch at 20
 * seconds and yields false on any exception. It then triggers the update-info, status-message and
 * subscription-URL updaters in that order. The fetch result is ignored, so the updaters also run
 * after a failed or timed-out fetch and read whatever values were last activated.
 */
package app.velvato

import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import dk.jp.common.JPLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.time.DurationUnit
import kotlin.time.toDuration

class FetchRemoteConfigData(private val remoteConfig: FirebaseRemoteConfig,
                            private val inAppUpdateManager: InAppUpdateManager,
                            private val statusMessageHandler: StatusMessageHandler,
                            private val subscriptionMatrix: SubscriptionMatrix) {

    private val timeout = 20.toDuration(DurationUnit.SECONDS)

    fun fetchAndRunMethodsThatShouldBeRunOnSync() {
        // The scope has no parent Job, so this work is not cancelled along with any caller.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            // Fetching first lets the updaters below see freshly activated values when the fetch
            // succeeds.
            fetchAndUpdate()
            inAppUpdateManager.fetchUpdateInfo()
            statusMessageHandler.updateStatusMessageText()
            subscriptionMatrix.updateSubscriptionMatrixUrl()
        }
    }

    /** Firestore collection and document paths the Firestore flavour syncs, named by remote config. */
    fun distributionSyncSpecialArticles(): String = remoteConfig.getString("distribution_sync_special_articles")

    fun distributionMenuCollection(): String = remoteConfig.getString("distribution_menu_collection")

    fun distributionServicePages(): String = remoteConfig.getString("distribution_service_pages")

    fun distributionArticleListTemplates(): String = remoteConfig.getString("distribution_article_list_templates")

    fun distributionArticleTemplateId(): String = remoteConfig.getString("distribution_article_template_id")

    /**
     * Gives the Boolean from fetchAndActivate, which is false when the fetched values were already
     * active, or false on exception or timeout; callers cannot tell these apart.
     */
    suspend fun fetchAndUpdate() : Boolean = coroutineScope {
        suspendCoroutine { cont ->
            launch(Dispatchers.Main) {
                val isSuccess = try {
                    // withTimeout throws a CancellationException subclass, which the Exception
                    // catch turns into false.
                    withTimeout(timeout) {
                        remoteConfig.fetchAndActivate().await()
                    }
                } catch (e: Exception) {
                    JPLog.logError(FetchRemoteConfigDataTag.tag, "Failed to fetch update information: $e")
                    false
                }

                // Both branches yield a value, so the continuation is resumed exactly once.
                cont.resume(isSuccess)
            }
        }

    }
}
