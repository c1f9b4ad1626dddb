/*
 * Keeps a reading list in a private SharedPreferences file, mapping each article key to the time
 * it was saved in milliseconds, and publishes it through readingListState. Creating the repository
 * starts a sync; a sync emits a loading resource, then reads the stored entries, fetches their
 * articles through the data repository and emits a success or error resource. Add, remove and
 * clear write synchronously with commit and report FAILED when the write fails. Keys are compared
 * after resolveArticleIdOrFallback(true), so keys stored in different forms can still match the
 * same article. Migration reads the list offline, hands each article to another store and deletes
 * the local entries that store accepted.
 */
package app.readinglist2

import activityutils.getCoroutineScope
import activityutils.resolveArticleIdOrFallback
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.network.bff.Resource
import app.sync.BFFRepositoryContract
import app.sync.LoadStrategy
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.readingList.ReadingListItem
import dk.jp.android.entities.bff.readingList.ReadingListWithOffset
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import readinglist.ReadingListRepository
import readinglist.ToggleResult

class LocalReadingListRepository(
    private val dataRepository: BFFRepositoryContract,
) : ReadingListRepository() {

    init {
        // reads the stored entries once on creation
        getPreferencesMap()
        // Runs on the application scope, so the first sync is not tied to any caller and fills
        // readingListState without a request.
        JpApplication.instance.getCoroutineScope().launch(Dispatchers.Default) {
            syncReadingList(0, LoadStrategy.ONLINE_WITH_FALLBACK)
        }
    }

    override fun isSyncing(): Boolean = true

    override fun hasLocalCache(): Boolean = false

    /**
     * Both the stored keys and the given id are resolved before comparing, so a key stored in
     * another form that resolves to the same id still counts as present.
     */
    override suspend fun checkArticleInReadingList(articleId: String): ToggleResult {
        val isInReadingList = getPreferencesMap().keys
            .map { it.resolveArticleIdOrFallback(true) }
            .contains(articleId.resolveArticleIdOrFallback(true))

        return if (isInReadingList) {
            ToggleResult.IS_IN_READING_LIST
        } else {
            ToggleResult.IS_NOT_IN_READING_LIST
        }
    }

    override suspend fun checkReadingListEmpty(): ToggleResult {
        // Tests the raw keys, so an entry that getReadingListItems would drop for a non-numeric id
        // or timestamp still makes the list non-empty.
        val isEmpty = getPreferencesMap().keys.isEmpty()

        return if (isEmpty) {
            ToggleResult.IS_EMPTY
        } else {
            ToggleResult.IS_NOT_EMPTY
        }
    }

    override suspend fun addToReadingList(articleId: String): ToggleResult = coroutineScope {
        // The key is the resolved id, so adding the same article again overwrites its entry and
        // refreshes the saved time rather than making a duplicate.
        val success = getPreferences().edit()
            .putString(articleId.resolveArticleIdOrFallback(true), System.currentTimeMillis().toString())
            .commit()

        if (success) {
            ToggleResult.ADDED
        } else {
            ToggleResult.FAILED
        }
    }

    override suspend fun removeFromReadingList(articleId: String): ToggleResult = coroutineScope {
        // the stored key may differ from the given id, so fall back to the key that resolves to the same id
        val key = if (getPreferences().contains(articleId)) {
            articleId
        } else {
            // Only the first matching key is taken; if several stored keys resolve to the same id,
            // the others remain.
            getPreferences().all.keys.firstOrNull { keyId ->
                keyId.resolveArticleIdOrFallback(true) == articleId.resolveArticleIdOrFallback(true)
            }
        }
        val success = getPreferences().edit().remove(key).commit()

        if (success) {
            ToggleResult.REMOVED
        } else {
            ToggleResult.FAILED
        }
    }

    override suspend fun clearReadingList(): ToggleResult = coroutineScope {
        val success = getPreferences().edit().clear().commit()

        if (success) {
            ToggleResult.CLEARED
        } else {
            ToggleResult.FAILED
        }
    }

    /**
     * Suspends until the final resource is emitted, because the continuation resumes only after
     * the second emit; the whole list is always loaded as one page.
     */
    override suspend fun syncReadingList(offset: Int, loadStrategy: LoadStrategy) {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.Default) {
                    readingListState.emit(Resource.loading(null))
                    // The preference read and the article fetch run on the IO dispatcher, while
                    // emissions go back to Default.
                    launch(Dispatchers.IO) {
                        val resource = generateReadingListResource(loadStrategy)

                        launch(Dispatchers.Default) {
                            readingListState.emit(resource)
                            continuation.resume(Unit)
                        }
                    }
                }

                // Logs the cause when a sync is cancelled with one.
                continuation.invokeOnCancellation {
                    it?.let {
                        // log the cause of the cancellation, if any
                        JPLog.logThrowable(Firebase.crashlytics, this@LocalReadingListRepository.tag, it)
                    }
                }
            }
        }
    }

    /**
     * Pairs each fetched article with its stored save time by id; e.g. a stored entry (42, 5000)
     * and a fetched article with id 42 give an item saved at 5000. Articles with no matching
     * stored id become null and are removed by filterNotNull.
     */
    private suspend fun generateReadingListResource(
        loadStrategy: LoadStrategy,
    ): Resource<ReadingListWithOffset> = coroutineScope {
        val readingListItems = getReadingListItems()

        try {
            withContext(coroutineContext) {
                readingListItems
                    .map { it.first }
                    .toSet()
                    .let { articleIds ->
                        dataRepository.getArticlesByIds(
                            ids = articleIds,
                            method = loadStrategy,
                        )
                    }.map { frapiArticle ->
                        readingListItems.firstOrNull {
                            // If two stored keys resolve to the same id, the save time comes from
                            // the first one.
                            it.first == frapiArticle.id
                        }?.let {
                            ReadingListItem(
                                frapiArticle = frapiArticle,
                                savedTimeInMillisecondsSinceEpoch = it.second,
                            )
                        }
                    }
            }.filterNotNull()
                .let {
                    Resource.success(
                        ReadingListWithOffset(
                            readingListItems = it,
                            offsetCurrent = 0,
                            offsetNext = null,
                        )
                    )
                }
        } catch (e: Exception) {
            // Any exception from the fetch is logged and turned into an error resource instead of
            // propagating.
            JPLog.logThrowable(Firebase.crashlytics, tag, e)
            Resource.error(throwable = e)
        }
    }

    val context: Context
        get() = JpApplication.instance

    private fun getReadingListItems(): List<Pair<Int, Long>> {
        return getPreferencesMap()
            .mapNotNull { (key, value) ->
                (key.resolveArticleIdOrFallback(true)?.toIntOrNull() ?: return@mapNotNull null) to
                    (value.toLongOrNull() ?: return@mapNotNull null)
            }
    }

    private fun getPreferencesMap(): Map<String, String> {
        // Values are converted with toString, so entries stored as non-string types still appear
        // here.
        return getPreferences().all.mapValues {
            it.value.toString()
        }
    }

    private fun getPreferences(): SharedPreferences =
        context.getSharedPreferences("reading_list", Context.MODE_PRIVATE)

    /**
     * Returns after every article has been offered; onMigrated runs only if at least one was
     * accepted.
     */
    suspend fun migrateFromLocalReadingList(
        addArticle: suspend (articleId: String) -> ToggleResult,
        onMigrated: suspend () -> Unit,
    ) = coroutineScope {
        val tag = "ReadingListMigration"
        val crashlyticsKey = "READING_LIST_MIGRATION_CRASHLYTICS_KEY"
        val crashlytics = Firebase.crashlytics

        val readingListResource = generateReadingListResource(
            loadStrategy = LoadStrategy.OFFLINE_WITH_FALLBACK,
        )

        when (readingListResource.status) {
            Resource.Status.SUCCESS -> {
                // Deduplicates by article id, skips articles that open externally and sorts oldest
                // save first, so the target receives articles in the order they were saved.
                val articleIds = readingListResource
                    .data?.readingListItems
                    ?.distinctBy { it.frapiArticle.id }
                    ?.filter { it.frapiArticle.openExternally().not() }
                    ?.sortedBy { it.savedTimeInMillisecondsSinceEpoch }
                    ?.mapNotNull { it.frapiArticle.id }

                var migrated = false
                articleIds?.forEach { articleId ->
                    when (addArticle(articleId.toString())) {
                        ToggleResult.ADDED -> {
                            // Deleting the local entry only after ADDED leaves failed articles in
                            // place for a later attempt.
                            removeFromReadingList(articleId.toString())
                            "successfully migrated articleId: $articleId".let {
                                Log.d(tag, it)
                                // The custom key is overwritten on each article, so crash reports
                                // carry only the most recent message.
                                crashlytics.setCustomKey(crashlyticsKey, it)
                            }
                            migrated = true
                        }

                        else -> {
                            "failed migrating articleId: $articleId".let {
                                Log.d(tag, it)
                                crashlytics.setCustomKey(crashlyticsKey, it)
                            }
                        }
                    }
                }

                if (migrated) {
                    onMigrated()
                }
            }

            else -> {
                Log.d(tag, "something went wrong")
                crashlytics.setCustomKey(crashlyticsKey, "something went wrong")
                readingListResource.throwable?.let { throwable ->
                    JPLog.logThrowable(crashlytics, tag, throwable)
                }
            }
        }
    }
}
