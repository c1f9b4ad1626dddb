package app.sync

import activityutils.extractServiceUrlId
import app.auth.FirebaseAuthHelper
import app.network.bff.BFFService
import app.network.bff.SyncResource
import app.velvato.FetchRemoteConfigData
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class BFFRepository(
    private val fetchRemoteConfigData: FetchRemoteConfigData,
    private val firebaseAuthHelper: FirebaseAuthHelper,
    bffService: BFFService
): CommonRepository(bffService) {

    /**
     * Concurrent map because it is read and written from IO coroutines.
     */
    private var frontpageCache = ConcurrentHashMap<String, Frontpage>()

    suspend fun fetchFrontpageById(method: LoadStrategy, frontpageId: String
    ) : Unit = coroutineScope { SyncArticlesCoroutine(method, frontpageId, this@BFFRepository) }

    suspend fun syncFrontpages(
        syncMethod: LoadStrategy
    ) : SyncResource<Map<String,Frontpage>> = coroutineScope { SyncFrontpageMapCoroutine(syncMethod, this@BFFRepository) }

    suspend fun updateArticleTemplate(method: LoadStrategy) = coroutineScope {
        // The caller suspends until the launched IO job resumes the continuation, which is handed
        // to the worker. The scope also waits for the job itself.
        suspendCancellableCoroutine<Unit> { cancellableContinuation ->
            launch(Dispatchers.IO) {
                UpdateArticleTemplateCoroutine(this@BFFRepository, method, cancellableContinuation)
            }

            cancellableContinuation.invokeOnCancellation {
                UpdateArticleTemplateCancelHandler(this@BFFRepository)
            }
        }
    }


    suspend fun updateMenu(method: LoadStrategy) = coroutineScope {
        suspendCancellableCoroutine<Unit> { cancellableContinuation ->
            launch(Dispatchers.IO) {
                UpdateMenuCoroutine(this@BFFRepository, method, cancellableContinuation)
            }

            cancellableContinuation.invokeOnCancellation {
                UpdateMenuCancelHandler(this@BFFRepository)
            }
        }
    }

    override suspend fun getArticleListTemplate(id: String): ArticleListTemplate? {
        return null
    }

    override suspend fun getServicePage(id: String): ServicePage? {
        return coroutineScope {
            suspendCancellableCoroutine<ServicePage?> { cancellableContinuation ->
                launch(Dispatchers.IO) {
                    val servicePageId = extractServiceUrlId(id)
                    // If no service id can be extracted, nothing is fetched and the result is
                    // null.
                    val servicePage = servicePageId?.let { bffService.fetchServicePage(it).data }

                    cancellableContinuation.resume(servicePage)
                }

                cancellableContinuation.invokeOnCancellation {
                    // The cause is null for a plain cancel, so only cancellations with a cause are
                    // logged.
                    it?.let { throwable -> JPLog.logThrowable(crashlytics, tag, throwable) }
                }
            }
        }
    }

    override suspend fun syncFrontpage(
        method: LoadStrategy,
        currentFrontpageId: String
    ): SyncStatus = coroutineScope {
        SyncDataCoroutine(currentFrontpageId, this@BFFRepository, method)
    }

    override suspend fun getFrontpage(frontpageId: String): SyncResource<Frontpage> = coroutineScope {
        suspendCancellableCoroutine<SyncResource<Frontpage>> { cancellableContinuation ->
            launch(Dispatchers.IO) {
                val result = try {
                    var frontpage = frontpageCache[frontpageId]

                    // A cached frontpage with no articles counts as a miss and triggers a full
                    // resync.
                    if(frontpage != null && !frontpage.containsNoArticles()) {
                        val cachedFrontpage = frontpageCache[frontpageId]
                        SyncResource<Frontpage>(
                            cachedFrontpage?.let { SyncStatus.CACHE } ?: kotlin.run { SyncStatus.GENERAL_ERROR },
                            cachedFrontpage
                        )
                    } else {
                        val response = syncFrontpages(LoadStrategy.OFFLINE_WITH_FALLBACK)
                        // Merge the synced frontpages into the cache, keeping the newer copy of each
                        response.data?.let { dataMap ->
                            if(frontpageCache.isEmpty()) frontpageCache.putAll(dataMap)
                            else {
                                dataMap.entries.forEach { (key, dataFrontpage) ->
                                    try {
                                        // An exception while comparing one entry is logged and
                                        // skipped, so the other entries are still merged. The
                                        // current entry may be null here.
                                        if(dataFrontpage.isNewerThan(frontpageCache[key])) frontpageCache[key] = dataFrontpage
                                    } catch (e: Exception) {
                                        JPLog.logThrowable(crashlytics, tag, e)
                                    }
                                }
                            }
                        }

                        // The cache is read after the merge, so a failed sync can still return an
                        // older cached copy, or one with no articles, alongside the failed status.
                        SyncResource(response.syncStatus, frontpageCache[frontpageId], response.exception)
                    }
                }

                catch (e: Exception) {
                    JPLog.logThrowable(crashlytics, tag, e)
                    // Every exception becomes GENERAL_ERROR with no data, so the continuation
                    // below is always resumed and the caller never hangs.
                    SyncResource(SyncStatus.GENERAL_ERROR, null, e)
                }

                cancellableContinuation.resume(result)
            }

            cancellableContinuation.invokeOnCancellation {
                it?.let { it1 -> JPLog.logThrowable(crashlytics, tag, it1) }
            }
        }
    }
}
