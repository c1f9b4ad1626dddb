package readinglist

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.network.bff.Resource
import app.sync.LoadStrategy

abstract class ReadingListRepository {

    /**
     * This is the runtime subclass's simple name, used as the log tag.
     */
    val tag: String = javaClass.simpleName
    /**
     * Starts as a success with an empty list at offset 0, so collectors see an empty list before
     * the first sync.
     */
    val readingListState: MutableStateFlow<Resource<ReadingListWithOffset>> =
        MutableStateFlow(Resource.success(ReadingListWithOffset(0, null, emptyList())))

    /**
     * This is a read-only view of the same state as readingListState.
     */
    val readingListFlow: StateFlow<Resource<ReadingListWithOffset>>
        get() = readingListState

    /**
     * Fetch whether an article exists in the user's reading list.
     */
    abstract suspend fun checkArticleInReadingList(articleId: String): ToggleResult

    /**
     * Fetch whether a user has any articles in their reading list.
     */
    abstract suspend fun checkReadingListEmpty(): ToggleResult

    /**
     * Add an article to the user's reading list.
     */
    abstract suspend fun addToReadingList(articleId: String): ToggleResult

    /**
     * Remove an article from the user's reading list.
     */
    abstract suspend fun removeFromReadingList(articleId: String): ToggleResult

    /**
     * Remove all articles from the user's reading list.
     */
    abstract suspend fun clearReadingList(): ToggleResult

    /**
     * Check if reading list has locally cached data.
     */
    abstract fun hasLocalCache(): Boolean

    /**
     * Check if reading list is currently syncing.
     */
    abstract fun isSyncing(): Boolean

    /**
     * Switch between (add article to list) <-> (remove article from list).
     * Returns the resulting ToggleResult together with the action that was performed, if any.
     */
    suspend fun toggleArticleOnReadingList(articleId: String?): Pair<ToggleResult, ReadingListAction?> =
        coroutineScope {
            // The inner launch hands its result back through the continuation, so the caller
            // suspends until the toggle decision is made.
            suspendCancellableCoroutine { continuation ->
                launch(Dispatchers.IO) {
                    // A null id fails at once, without touching the repository.
                    if (articleId == null) {
                        // Fail because of missing article
                        continuation.resume(ToggleResult.FAILED to null)
                        return@launch
                    }
                    // Only IS_IN_READING_LIST and IS_NOT_IN_READING_LIST lead to a change. Any
                    // other status, such as UNAUTHORIZED, passes through unchanged with a null
                    // action.
                    val (syncStatus, action) =
                        when (val untouchedSyncStatus = checkArticleInReadingList(articleId)) {
                            ToggleResult.IS_IN_READING_LIST -> {
                                val syncStatusAfter = removeFromReadingList(articleId)
                                syncStatusAfter to ReadingListAction.REMOVE
                            }
                            ToggleResult.IS_NOT_IN_READING_LIST -> {
                                val syncStatusAfter = addToReadingList(articleId)
                                syncStatusAfter to ReadingListAction.ADD
                            }
                            else -> untouchedSyncStatus to null
                        }

                    // The list is resynced from offset 0 only after a successful change. Because
                    // this runs inside coroutineScope, the function returns only once this sync
                    // finishes too.
                    if (syncStatus == ToggleResult.ADDED || syncStatus == ToggleResult.REMOVED) {
                        launch(Dispatchers.IO) { syncReadingList(0, LoadStrategy.ONLINE_WITH_FALLBACK) }
                    }
                    return@launch continuation.resume(syncStatus to action)
                }
                // A non-null cancellation cause is logged to Crashlytics under this class's tag.
                continuation.invokeOnCancellation { exception ->
                    if (exception != null) JPLog.logThrowable(Firebase.crashlytics, tag, exception)
                }
            }
        }

    abstract suspend fun syncReadingList(offset: Int, method: LoadStrategy)
}
