package app.sync

import com.google.firebase.FirebaseNetworkException
import com.google.firebase.firestore.Source
import com.google.firebase.perf.metrics.Trace
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

class FirestoreRepository : CommonRepository() {
    /**
     * On completion, logs any throwable and clears the syncing flag, but only for primary-online
     * strategies, the same ones that set it.
     */
    private class SyncDataCompletionHandler(
        private val strategy: LoadStrategy,
        private val repo: CommonRepository
    ) :
        (Throwable?) -> Unit {
        override fun invoke(it: Throwable?) {
            it?.let {
                JPLog.logThrowable(repo.crashlytics, repo.tag, it)
            }
            if (strategy.isPrimaryOnline) repo.syncingState.value = false
        }
    }

    private class SyncDataExceptionHandler(
        private val repo: CommonRepository,
        private val trace: Trace,
        private val continuation: CancellableContinuation<FetchResult>
    ) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        /**
         * Resumes with GENERAL_ERROR so a caller waiting on the continuation still gets a result
         * when the sync body fails without reaching its own resume.
         */
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            JPLog.logThrowable(repo.crashlytics, repo.tag, exception, "sync failed: ")
            trace.stop()
            repo.syncingState.value = false
            continuation.resume(FetchResult.GENERAL_ERROR)
        }
    }

    private suspend fun CoroutineScope.SyncDataCoroutine(
        strategy: LoadStrategy, callerTag: String, repo: CommonRepository, continuation: CancellableContinuation<FetchResult>
    ) {
        val trace = repo.getSyncTrace(strategy)
        trace.start()
        // OFFLINE reads only the local cache and network-required strategies read only the server.
        // Others use Firestore's default, which tries the server and falls back to the cache.
        val source = when {
            strategy == LoadStrategy.OFFLINE -> Source.CACHE
            strategy.requiresNet -> Source.SERVER
            else -> Source.DEFAULT
        }
        launch(SyncDataExceptionHandler(repo, trace, continuation) + Dispatchers.Default) {
            SyncDataInnerCoroutine(strategy, callerTag, source, repo, trace, continuation)
        }
    }

    private suspend fun CoroutineScope.SyncDataInnerCoroutine(
        strategy: LoadStrategy,
        callerTag: String,
        source: Source,
        repo: CommonRepository,
        trace: Trace,
        continuation: CancellableContinuation<FetchResult>
    ) {
        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $callerTag) check for connection.")
        // The syncing flag is cleared whatever the strategy, and the trace is not stopped on this
        // early return.
        if (strategy.requiresNet && !NetworkConnectivityMonitor.isConnected()) {
            repo.syncingState.emit(false)
            trace.putAttribute("SYNC_RESULT", FetchResult.NO_NET.name)
            continuation.resume(FetchResult.NO_NET)
            return
        }
        var result: FetchResult
        try {
            JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $callerTag) initiated.")
            if (strategy.isPrimaryOnline) repo.syncingState.emit(true)
            // The token is awaited before any reads, so a token failure lands in the catch blocks
            // below.
            getAuthHelper().getFirebaseIdToken()
            // Expired-data cleanup runs alongside the sync and is not awaited.
            launch(Dispatchers.IO) { repo.deleteExpiredData(strategy) }
            JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $callerTag) got Firebase ID token... and deleted expired data.")
            result = withContext(Dispatchers.IO) { syncData(strategy, callerTag, source, repo, trace) }
        } catch (e: CancellationException) {
            result = FetchResult.TIMEOUT
            trace.putAttribute("SYNC_RESULT", result.name)
            JPLog.logThrowable(repo.crashlytics, repo.tag, e)
        } catch (e: FirebaseNetworkException) {
            result = FetchResult.NO_NET
            trace.putAttribute("SYNC_RESULT", result.name)
            JPLog.logThrowable(repo.crashlytics, repo.tag, e)
        } catch (e: Exception) {
            result = FetchResult.GENERAL_ERROR
            trace.putAttribute("SYNC_RESULT", result.name)
            JPLog.logThrowable(repo.crashlytics, repo.tag, e)
        } finally {
            // The trace stops on every outcome that reaches this try.
            trace.stop()
            if (strategy.isPrimaryOnline) repo.syncingState.emit(false)
        }
        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $callerTag) done result: $result.")
        continuation.resume(result)
    }

    private suspend fun syncMenuCoroutine(source: Source, continuation: CancellableContinuation<Boolean>) {
        val querySnapshot = firestore.collection("2022091_menus").get(source).await()
        val resultSize = querySnapshot.size()
        // Exactly one menu document is expected. Zero or several fail the caller.
        if (resultSize != 1) {
            continuation.resumeWithException(Exception("syncMenu(), resultsize: $resultSize").fillInStackTrace())
        } else {
            querySnapshot.firstOrNull()?.toObject(Menu::class.java)
                .also {
                    // this also clears the cache when the menu is null
                    withContext(Dispatchers.Main) {
                        // The cache is written on the main thread.
                        parsedMenuCache = it
                    }
                }
            continuation.resume(true)
        }
    }

}
