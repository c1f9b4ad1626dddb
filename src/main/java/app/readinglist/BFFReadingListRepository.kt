/*
 * Keeps a user's reading list on a remote backend, and only while the current user has
 * reading-list access. Each public suspend operation suspends on a cancellable continuation and
 * launches a private task on the IO dispatcher. That task resumes the continuation on each of its
 * return paths with a ToggleResult, or with Unit for sync. Sync results go to the inherited
 * readingListState rather than being returned. Migration pushes each locally stored entry through
 * addToReadingList and then asks for a fresh sync from offset 0.
 */
package app.readinglist

import activityutils.getCoroutineScope
import app.network.bff.BFFService
import app.network.bff.Resource
import app.readinglist2.LocalReadingListRepository
import app.sync.LoadStrategy
import auth2.AuthManagerApi
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import readinglist.ReadingListRepository
import readinglist.ToggleResult

class BFFReadingListRepository(
    val authManager: AuthManagerApi,
    migrationLocalReadingListRepository: LocalReadingListRepository?,
    private val bffService: BFFService,
) : ReadingListRepository() {

    /**
     * May be null, in which case migrateFromLocal has nothing to move and returns without effect.
     */
    private val localRepository: LocalReadingListRepository? = migrationLocalReadingListRepository

    init {
        // Initial sync and migration of locally stored entries, started in the background on creation
        JpApplication.appContext.getCoroutineScope().launch(Dispatchers.Default) {
            // The two launches run concurrently with no ordering between them, and the sync task
            // calls migrateFromLocal itself, so migration can be requested from both jobs.
            syncReadingList(0, LoadStrategy.ONLINE_WITH_FALLBACK)
        }
        JpApplication.appContext.getCoroutineScope().launch(Dispatchers.Default) {
            migrateFromLocal(LoadStrategy.ONLINE_WITH_FALLBACK)
        }
    }

    /**
     * coroutineScope keeps the launched IO child inside the caller's scope, so cancelling the
     * caller also cancels the task, while suspendCancellableCoroutine holds the caller until the
     * task resumes the continuation.
     */
    override suspend fun syncReadingList(offset: Int, syncMethod: LoadStrategy): Unit =
        coroutineScope {
            suspendCancellableCoroutine {
                launch(Dispatchers.IO) {
                    syncReadingListTask(offset, syncMethod, it)
                }
                // Logs only when cancellation carries a cause; a plain cancellation with a null
                // cause is not reported.
                it.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(Firebase.crashlytics, tag, throwable)
                    }
                }
            }
        }

    private suspend fun syncReadingListTask(
        offset: Int,
        syncMethod: LoadStrategy,
        continuation: CancellableContinuation<Unit>,
    ) {
        // Without reading-list access the call completes without fetching or emitting, leaving
        // readingListState as it was.
        if (!isSyncing()) {
            continuation.resume(Unit)
            return
        }
        // Migration runs before the fetch and with the same strategy, so an OFFLINE sync skips it.
        migrateFromLocal(syncMethod)
        // With no user data the caller is released and nothing is emitted.
        val userData = authManager.fetchUserData() ?: run {
            continuation.resume(Unit)
            return
        }
        val readingList = try {
            val syncResult =
                bffService.fetchReadingList(
                    userData,
                    offset,
                    syncMethod,
                )
            // Data takes precedence over an exception when both are set; if neither is set, an
            // error wrapping a NullPointerException that names syncResult is built so the state
            // still receives an error.
            when {
                syncResult.data != null -> {
                    Resource.success(
                        syncResult.data,
                    )
                }

                syncResult.exception != null -> {
                    Resource.error(
                        syncResult.exception,
                    )
                }

                else -> {
                    Resource.error(
                        (NullPointerException(
                            "readingList is null, syncResult: ${syncResult.syncResult}",
                        )).fillInStackTrace(),
                    )
                }
            }
        } catch (exception: Exception) {
            // Exceptions thrown by the fetch become an error resource, so once a fetch starts,
            // exactly one value is emitted.
            Resource.error(exception)
        }
        readingListState.emit(readingList)

        // Resuming after emit means syncReadingList returns only once the new state has been
        // handed to the flow.
        continuation.resume(Unit)
    }

    /**
     * Reads the current value of the access flow at call time; every task and the migration gate
     * on this check.
     */
    override fun isSyncing(): Boolean {
        return authManager.getUserAccessDataFlow().value.hasReadingListAccess
    }

    override suspend fun addToReadingList(articleId: String): ToggleResult =
        coroutineScope {
            suspendCancellableCoroutine {
                launch(Dispatchers.IO) {
                    addToReadingListTask(articleId, it)
                }
                it.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(Firebase.crashlytics, tag, throwable)
                    }
                }
            }
        }

    /**
     * Checks run in a fixed order: connectivity, access, numeric id, user data. For example, id
     * "abc" while offline gives MISSING_INTERNET_CONNECTION, but online with access it gives
     * FAILED.
     */
    private suspend fun addToReadingListTask(
        articleId: String,
        continuation: CancellableContinuation<ToggleResult>,
    ) {
        if (!NetworkConnectivityMonitor.isConnected()) {
            continuation.resume(ToggleResult.MISSING_INTERNET_CONNECTION)
            return
        }
        if (!isSyncing()) {
            continuation.resume(ToggleResult.UNAUTHORIZED)
            return
        }
        // The id must parse as an Int: "12345" becomes 12345, while "12a" or a value outside the
        // Int range gives null and FAILED.
        val articleIdAsNumber = articleId.toIntOrNull() ?: run {
            continuation.resume(ToggleResult.FAILED)
            return
        }
        val userData = authManager.fetchUserData() ?: run {
            continuation.resume(ToggleResult.FAILED)
            return
        }
        val setAccessResult = bffService.sendArticleAccess(
            userData,
            articleIdAsNumber,
        )

        // The backend's ToggleResult is passed to the caller unchanged.
        continuation.resume(setAccessResult)
    }

    override suspend fun removeFromReadingList(articleId: String): ToggleResult =
        coroutineScope {
            suspendCancellableCoroutine {
                launch(Dispatchers.IO) {
                    removeFromReadingListTask(articleId, it)
                }
                it.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(Firebase.crashlytics, tag, throwable)
                    }
                }
            }
        }

    /**
     * Follows the same checks and failure results as adding, but ends with setArticleAccess
     * instead of sendArticleAccess.
     */
    private suspend fun removeFromReadingListTask(
        articleId: String,
        continuation: CancellableContinuation<ToggleResult>,
    ) {
        if (!NetworkConnectivityMonitor.isConnected()) {
            continuation.resume(ToggleResult.MISSING_INTERNET_CONNECTION)
            return
        }
        if (!isSyncing()) {
            continuation.resume(ToggleResult.UNAUTHORIZED)
            return
        }
        val articleIdAsNumber = articleId.toIntOrNull() ?: run {
            continuation.resume(ToggleResult.FAILED)
            return
        }
        val userData = authManager.fetchUserData() ?: run {
            continuation.resume(ToggleResult.FAILED)
            return
        }
        val setAccessResult = bffService.setArticleAccess(
            userData,
            articleIdAsNumber,
        )

        continuation.resume(setAccessResult)
    }

    override suspend fun clearReadingList(): ToggleResult =
        coroutineScope {
            suspendCancellableCoroutine {
                launch(Dispatchers.IO) {
                    clearReadingListTask(it)
                }
                it.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(Firebase.crashlytics, tag, throwable)
                    }
                }
            }
        }

    /**
     * Takes no article id, so only connectivity, access and user data can short-circuit it.
     */
    private suspend fun clearReadingListTask(
        continuation: CancellableContinuation<ToggleResult>,
    ) {
        if (!NetworkConnectivityMonitor.isConnected()) {
            continuation.resume(ToggleResult.MISSING_INTERNET_CONNECTION)
            return
        }
        if (!isSyncing()) {
            continuation.resume(ToggleResult.UNAUTHORIZED)
            return
        }
        val userData = authManager.fetchUserData() ?: run {
            continuation.resume(ToggleResult.FAILED)
            return
        }
        val clearReadingListResult = bffService.clearReadingList(
            userData,
        )

        continuation.resume(clearReadingListResult)
    }

    override suspend fun checkReadingListEmpty(): ToggleResult =
        coroutineScope {
            suspendCancellableCoroutine {
                launch(Dispatchers.IO) {
                    isReadingListEmptyTask(it)
                }
                it.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(Firebase.crashlytics, tag, throwable)
                    }
                }
            }
        }

    private suspend fun isReadingListEmptyTask(
        continuation: CancellableContinuation<ToggleResult>,
    ) {
        if (!NetworkConnectivityMonitor.isConnected()) {
            continuation.resume(ToggleResult.MISSING_INTERNET_CONNECTION)
            return
        }
        if (!isSyncing()) {
            continuation.resume(ToggleResult.UNAUTHORIZED)
            return
        }
        val userData = authManager.fetchUserData() ?: run {
            // Missing user data maps to UNAUTHORIZED here, whereas the add, remove and clear tasks
            // return FAILED for the same case.
            continuation.resume(ToggleResult.UNAUTHORIZED)
            return
        }
        // Only the first page is needed to tell whether the list has any items
        val isEmpty = try {
            // A null response value or a null item list yields null, which like a caught exception
            // ends as FAILED; an empty item list gives true and IS_EMPTY, and one or more items
            // give IS_NOT_EMPTY.
            bffService.fetchReadingList(
                userData,
                0,
            ).value?.readingListItems?.isEmpty()
        } catch (exception: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, tag, exception, "")
            null
        }
        val result = when (isEmpty) {
            true -> ToggleResult.IS_EMPTY
            false -> ToggleResult.IS_NOT_EMPTY
            null -> ToggleResult.FAILED
        }
        continuation.resume(result)
    }

    /**
     * Reports true unconditionally, whether or not a local repository was supplied.
     */
    override fun hasLocalCache(): Boolean {
        return true
    }

    override suspend fun checkArticleInReadingList(articleId: String): ToggleResult =
        coroutineScope {
            suspendCancellableCoroutine {
                launch(Dispatchers.IO) {
                    isInReadingListTask(articleId, it)
                }
                it.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        JPLog.logThrowable(Firebase.crashlytics, tag, throwable)
                    }
                }
            }
        }

    private suspend fun isInReadingListTask(
        articleId: String,
        continuation: CancellableContinuation<ToggleResult>,
    ) {
        if (!NetworkConnectivityMonitor.isConnected()) {
            continuation.resume(ToggleResult.MISSING_INTERNET_CONNECTION)
            return
        }
        if (!isSyncing()) {
            continuation.resume(ToggleResult.UNAUTHORIZED)
            return
        }
        val articleIdAsNumber = articleId.toIntOrNull() ?: run {
            continuation.resume(ToggleResult.FAILED)
            return
        }
        val userData = authManager.fetchUserData() ?: run {
            // As in the emptiness check, missing user data is reported as UNAUTHORIZED rather than
            // FAILED.
            continuation.resume(ToggleResult.UNAUTHORIZED)
            return
        }
        val accessibleResult = bffService.fetchArticleAccess(
            userData,
            articleIdAsNumber,
        )

        // The membership answer comes straight from the backend's ToggleResult.
        continuation.resume(accessibleResult)
    }

    // Moves entries of the local reading list to the remote one, then syncs again
    private suspend fun migrateFromLocal(syncMethod: LoadStrategy) {
        // Migration needs access because each moved entry goes through addToReadingList, which
        // would otherwise return UNAUTHORIZED for every entry.
        if (!isSyncing()) {
            return
        }
        if (syncMethod != LoadStrategy.OFFLINE) {
            // Each local entry is added remotely through the same continuation-based path as a
            // user action, and once migration reports completion a full sync from offset 0
            // refreshes readingListState with the merged list.
            localRepository?.migrateFromLocalReadingList(
                addArticle = { addToReadingList(it) },
                onMigrated = { syncReadingList(0, LoadStrategy.ONLINE_WITH_FALLBACK) },
            )
        }
    }
}
