package app.sync

import com.google.firebase.FirebaseNetworkException
import com.google.firebase.perf.metrics.Trace
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import java.util.concurrent.CancellationException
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
class BFFRepository : CommonRepository() {

    suspend fun syncData(queryOverride: String?, syncParams: LoadStrategy): SyncStatus = coroutineScope {
        // Both launches below are children of coroutineScope, so syncData returns only after they
        // finish, including the expired-data cleanup, even once the continuation has been resumed.
        suspendCancellableCoroutine<SyncStatus> { continuation ->
            launch(Dispatchers.Default) {
                // A null override means the front page is synced.
                val newsType = queryOverride ?: "frontpage"
                val syncTrace: Trace = getSyncTrace(syncParams)
                syncTrace.start()

                val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                    JPLog.logThrowable(crashlytics, TAG, throwable, "sync failed: ")
                    syncTrace.stop()
                    if (syncParams.isPrimaryOnline) {
                        syncingState.value = false
                    }
                    continuation.resume(SyncStatus.GENERAL_ERROR)
                }
                launch(exceptionHandler + Dispatchers.Default) {
                    JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) check for connection.")
                    // This exit comes before the try, so the finally below does not run; the
                    // syncing flag is cleared here instead.
                    if (syncParams.requiresNet && !NetworkConnectivityMonitor.isConnected()) {
                        syncingState.emit(false)
                        syncTrace.putAttribute("SYNC_RESULT", SyncStatus.NO_NET.name)
                        continuation.resume(SyncStatus.NO_NET)
                        return@launch
                    }
                    val result = try {
                        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) initiated.")
                        // Only primary online loads drive syncingState, so other strategies never
                        // show as syncing.
                        if (syncParams.isPrimaryOnline) {
                            syncingState.emit(true)
                        }
                        // the token itself is not used here
                        firebaseAuthHelper.getFirebaseIdToken()

                        // Cleanup runs alongside the fetch and is not awaited before it starts.
                        launch(Dispatchers.Default) {
                            deleteExpiredData(syncParams)
                        }
                        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) got Firebase ID token... and deleted expired data.")

                        withContext(Dispatchers.Default) {
                            fetchSyncData(syncParams, queryOverride, newsType, syncTrace)
                        }
                    } catch (cancellationException: CancellationException) {
                        syncTrace.putAttribute("SYNC_RESULT", SyncStatus.TIMEOUT.name)
                        JPLog.logThrowable(crashlytics, TAG, cancellationException)
                        SyncStatus.TIMEOUT
                    } catch (networkException: FirebaseNetworkException) {
                        syncTrace.putAttribute("SYNC_RESULT", SyncStatus.NO_NET.name)
                        JPLog.logThrowable(crashlytics, TAG, networkException)
                        SyncStatus.NO_NET
                    } catch (e: Exception) {
                        syncTrace.putAttribute("SYNC_RESULT", SyncStatus.GENERAL_ERROR.name)
                        JPLog.logThrowable(crashlytics, TAG, e)
                        SyncStatus.GENERAL_ERROR
                    } finally {
                        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) before syncTrace.stop().")
                        syncTrace.stop()
                        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) before isOnlineSyncing.emit(false).")
                        if (syncParams.isPrimaryOnline) {
                            syncingState.emit(false)
                        }
                    }
                    JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($syncParams, $queryOverride) done result: $result.")
                    continuation.resume(result)
                }
            }

            // When the caller cancels, the flag is cleared at once without waiting for the child
            // coroutines to unwind.
            continuation.invokeOnCancellation { t ->
                t?.let {
                    JPLog.logThrowable(crashlytics, TAG, it)
                }
                if (syncParams.isPrimaryOnline) {
                    syncingState.value = false
                }
            }
        }
    }

}
