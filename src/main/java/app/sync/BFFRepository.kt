package app.sync

import activityutils.extractServiceUrlId
import app.auth.FirebaseAuthHelper
import app.network.bff.BFFService
import app.network.bff.SyncResource
import app.velvato.FetchRemoteConfigData
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.perf.metrics.Trace
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * BFF (Back-end-for-frontend) calls
 */
class BFFRepository(
    val fetchRemoteConfigData: FetchRemoteConfigData,
    private val firebaseAuthHelper: FirebaseAuthHelper,
    bffService: BFFService
): CommonRepository(bffService) {

    /**
     * Holds frontpages by id and is shared across coroutines. getFrontpage reads it first and
     * merges synced maps into it, so it may be read and written from several IO threads at once.
     */
    var frontpageCache = ConcurrentHashMap<String, Frontpage>()

    /**
     * Turns a launched sync job into a suspending result. The outer call suspends until one path
     * below resumes the continuation with a SyncStatus: the no-network check, one of the caught
     * exceptions, success, or the exception handler. If the caller is cancelled, the code only
     * logs and clears the syncing flag.
     */
    suspend fun syncData(queryOverride: String?, syncParams: LoadStrategy): SyncStatus = coroutineScope {
        suspendCancellableCoroutine<SyncStatus> { continuation ->
            launch(Dispatchers.Default) {
                // With no override, the sync targets "frontpage". syncFrontpage passes a frontpage
                // id here instead.
                val newsType = queryOverride ?: "frontpage"
                // The trace starts before any work so that every exit path below can tag and stop
                // it.
                val syncTrace: Trace = getSyncTrace(syncParams)
                syncTrace.start()

                // Catches throwables that escape the inner launch, including failures of its child
                // jobs. It logs them, stops the trace and reports GENERAL_ERROR.
                val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                    JPLog.logThrowable(crashlytics, tag, throwable, "sync failed: ")
                    syncTrace.stop()
                    // Only primary online syncs drive syncingState, so other syncs never change
                    // it.
                    if (syncParams.isPrimaryOnline) {
                        syncingState.value = false
                    }
                    continuation.resume(SyncStatus.GENERAL_ERROR)
                }
                launch(exceptionHandler + Dispatchers.Default) {
                    JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) check for connection.")
                    // Loads that do not require the network skip this check. A load that needs it
                    // while there is no connection returns NO_NET before the token is fetched or
                    // any data is touched.
                    if (syncParams.requiresNet && !NetworkConnectivityMonitor.isConnected()) {
                        syncingState.emit(false)
                        syncTrace.putAttribute("SYNC_RESULT", SyncStatus.NO_NET.name)
                        continuation.resume(SyncStatus.NO_NET)
                        return@launch
                    }
                    // result is what delayedSync returns on success, or a status chosen by the
                    // exception type. The more specific catches must stay above the Exception
                    // catch, or they would never match.
                    val result = try {
                        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) initiated.")
                        if (syncParams.isPrimaryOnline) {
                            syncingState.emit(true)
                        }
                        // the token itself is not used here
                        firebaseAuthHelper.getFirebaseIdToken()

                        // Expired-data cleanup runs as a sibling job, so the sync goes ahead
                        // without waiting for it to finish.
                        launch(Dispatchers.Default) {
                            deleteExpiredData(syncParams)
                        }
                        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) got Firebase ID token... and deleted expired data.")

                        // delayedSync does the actual fetch, and the SyncStatus it returns becomes
                        // result.
                        withContext(Dispatchers.Default) {
                            delayedSync(syncParams, queryOverride, this@BFFRepository, newsType, syncTrace)
                        }
                    } catch (cancellationException: CancellationException) {
                        // A cancellation, such as one raised by a timeout around this call, is
                        // reported as TIMEOUT instead of being rethrown.
                        syncTrace.putAttribute("SYNC_RESULT", SyncStatus.TIMEOUT.name)
                        JPLog.logThrowable(crashlytics, tag, cancellationException)
                        SyncStatus.TIMEOUT
                    } catch (networkException: FirebaseNetworkException) {
                        // A FirebaseNetworkException from any step in the try, such as getting the
                        // ID token, maps to NO_NET.
                        syncTrace.putAttribute("SYNC_RESULT", SyncStatus.NO_NET.name)
                        JPLog.logThrowable(crashlytics, tag, networkException)
                        SyncStatus.NO_NET
                    } catch (e: Exception) {
                        syncTrace.putAttribute("SYNC_RESULT", SyncStatus.GENERAL_ERROR.name)
                        JPLog.logThrowable(crashlytics, tag, e)
                        SyncStatus.GENERAL_ERROR
                    } finally {
                        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) before syncTrace.stop().")
                        // Runs after success and after every caught failure, so on these paths the
                        // trace is stopped and the flag cleared once.
                        syncTrace.stop()
                        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) before isOnlineSyncing.emit(false).")
                        if (syncParams.isPrimaryOnline) {
                            syncingState.emit(false)
                        }
                    }
                    JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) done result: $result.")
                    // Resumes the outer suspension, and syncData then returns result.
                    continuation.resume(result)
                }
            }

            // The inner jobs were launched in the same scope and are cancelled with it. Here the
            // code only logs the cause and resets the flag.
            continuation.invokeOnCancellation { t ->
                t?.let {
                    JPLog.logThrowable(crashlytics, tag, it)
                }
                if (syncParams.isPrimaryOnline) {
                    syncingState.value = false
                }
            }
        }
    }

    /**
     * Runs SyncArticlesCoroutine in a new scope, so the call returns only after any jobs it
     * launches in that scope finish.
     */
    suspend fun fetchFrontpageById(method: LoadStrategy, frontpageId: String
    ) : Unit? = coroutineScope { SyncArticlesCoroutine(method, frontpageId, this@BFFRepository, this).run() }

    /**
     * Returns the frontpages keyed by id, together with the status produced by
     * SyncFrontpageMapCoroutine.
     */
    suspend fun syncFrontpages(
        syncMethod: LoadStrategy
    ) : SyncResource<Map<String,Frontpage>> = coroutineScope { SyncFrontpageMapCoroutine(syncMethod, this@BFFRepository).run() }

    /**
     * The coroutine object receives the continuation and resumes it, so this call stays suspended
     * until it does.
     */
    suspend fun updateArticleTemplate(method: LoadStrategy) = coroutineScope {
        suspendCancellableCoroutine<Unit> { cancellableContinuation ->
            launch(Dispatchers.IO) {
                UpdateArticleTemplateCoroutine(this@BFFRepository, method, cancellableContinuation).run()
            }

            // Cancellation is handled by a SyncCancellationHandler bound to this repository.
            cancellableContinuation.invokeOnCancellation(SyncCancellationHandler(this@BFFRepository))
        }
    }


    /**
     * Follows the same pattern as updateArticleTemplate, with the menu coroutine owning the
     * continuation.
     */
    suspend fun updateMenu(method: LoadStrategy) = coroutineScope {
        suspendCancellableCoroutine<Unit> { cancellableContinuation ->
            launch(Dispatchers.IO) {
                UpdateMenuCoroutine(this@BFFRepository, method, cancellableContinuation).run()
            }

            cancellableContinuation.invokeOnCancellation(SyncCancellationHandler(this@BFFRepository))
        }
    }

    override suspend fun getArticleListTemplate(id: String): ArticleListTemplate? {
        return null
    }

    override suspend fun getServicePage(id: String): ServicePage? {
        return coroutineScope {
            suspendCancellableCoroutine<ServicePage?> { cancellableContinuation ->
                launch(Dispatchers.IO) {
                    // An id with no extractable service id resolves to null without a network
                    // call.
                    val servicePageId = id.extractServiceUrlId()
                    // Only the data of the response is kept, and its status is dropped.
                    val servicePage = servicePageId?.let { bffService.fetchServicePage(it).data }

                    // Resumes with null when no id was extracted or the response carried no data.
                    cancellableContinuation.resume(servicePage)
                }

                cancellableContinuation.invokeOnCancellation {
                    it?.let { throwable -> JPLog.logThrowable(crashlytics, tag, throwable) }
                }
            }
        }
    }

    override suspend fun syncFrontpage(
        method: LoadStrategy,
        currentFrontpageId: String
    ): SyncStatus = coroutineScope {
        // Passes the frontpage id as the query override, so newsType in syncData becomes that id.
        syncData(currentFrontpageId, method)
    }

    /**
     * Answers from the cache when it holds a copy with articles. Otherwise it syncs all frontpages
     * offline-first, merges them into the cache and returns the cached entry for the id, which is
     * null if the sync did not include it.
     */
    override suspend fun getFrontpage(frontpageId: String): SyncResource<Frontpage> = coroutineScope {
        suspendCancellableCoroutine<SyncResource<Frontpage>> { cancellableContinuation ->
            launch(Dispatchers.IO) {
                val result = try {
                    var frontpage = frontpageCache[frontpageId]

                    // A cached frontpage with no articles counts as a miss and triggers a sync.
                    if(frontpage != null && !frontpage.containsNoArticles()) {
                        // Reads the map again; if another coroutine removed the entry in between,
                        // the status is GENERAL_ERROR with null data.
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
                                // For example, with cache {a: v1} and synced {a: v2, b: w}, a is
                                // replaced only if v2 isNewerThan v1, and b is checked with
                                // isNewerThan(null).
                                dataMap.entries.forEach { (key, dataFrontpage) ->
                                    try {
                                        // If a comparison throws, it is logged and only that entry
                                        // is left unchanged while the merge continues.
                                        if(dataFrontpage.isNewerThan(frontpageCache[key])) frontpageCache[key] = dataFrontpage
                                    } catch (e: Exception) {
                                        JPLog.logThrowable(crashlytics, tag, e)
                                    }
                                }
                            }
                        }

                        // Keeps the sync's status and exception but takes the data from the merged
                        // cache. A cached copy stays when the synced one is not newer.
                        SyncResource(response.syncStatus, frontpageCache[frontpageId], response.exception)
                    }
                }

                catch (e: Exception) {
                    // Any other failure gives GENERAL_ERROR with the exception attached, and the
                    // continuation is still resumed below.
                    JPLog.logThrowable(crashlytics, tag, e)
                    SyncResource(SyncStatus.GENERAL_ERROR, null, e)
                }

                cancellableContinuation.resume(result)
            }

            // Cancellation only logs the cause, and the launched job is cancelled along with the
            // enclosing scope.
            cancellableContinuation.invokeOnCancellation {
                it?.let { it1 -> JPLog.logThrowable(crashlytics, tag, it1) }
            }
        }
    }
}
