/*
 * Provides a shared base for repositories that serve articles, job ads, article templates and a
 * menu, backed by a BFF service and in-memory caches. Each suspend getter wraps work launched on
 * Dispatchers.IO in suspendCancellableCoroutine, so the caller suspends until that child resumes
 * the continuation. Articles are read from and written to a concurrent map keyed by resolved id.
 * Job ads are fetched only when their cache is empty and syncingState reports no sync running.
 * Assigning the menu cache notifies a weakly held listener.
 */
package app.sync

import activityutils.SyncTimer
import activityutils.defaultPreferences
import activityutils.resolveArticleIdOrFallback
import activityutils.toFrapiArticle
import android.content.SharedPreferences
import app.network.bff.BFFService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import config.AppConfig
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.android.entities.frapi.frontpage.article.FRAPIArticle
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import listeners.MenuChangedListener
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.stream.Collectors
import kotlin.coroutines.resume
import kotlin.properties.Delegates
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

abstract class CommonRepository(val bffService: BFFService) : BFFRepositoryContract {
    /**
     * Runtime simple name of the concrete subclass, used as the log tag in every JPLog call here.
     */
    val tag: String = this::class.java.simpleName

    /**
     * Read by getJobAds to skip fetching while a sync runs, and exposed read-only through
     * observeLoading.
     */
    val syncingState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Every read in getJobAds locks this object and copies it to a Set, so callers never hold the
     * live collection.
     */
    var parsedJobAdsCache: Collection<JobAd> = Collections.synchronizedCollection(mutableSetOf<JobAd>())

    val articleTemplateState: MutableStateFlow<ArticleTemplate?> = MutableStateFlow(null)

    /**
     * Held weakly so a registered listener is not kept alive by the repository.
     */
    private var menuChangedListenerReference: WeakReference<MenuChangedListener?> = WeakReference(null)

    val crashlytics: FirebaseCrashlytics = Firebase.crashlytics

    val sharedPreferences: SharedPreferences
        get() = JpApplication.instance.defaultPreferences

    /**
     * Keyed by the id string returned from resolveArticleIdOrFallback, not by the raw id passed
     * in.
     */
    private val articleCache = ConcurrentHashMap<String, Article>()

    /**
     * Every assignment calls onMenuChanged with the new value, including null. The call is skipped
     * once the listener has been collected.
     */
    open var parsedMenuCache: Menu? by Delegates.observable(null) { _, _, menu ->
        menuChangedListenerReference.get()?.onMenuChanged(menu)
    }

    /**
     * Only calls SyncTimer.saveNow.
     */
    fun resetCrashlytics() {
        SyncTimer.saveNow()
    }

    /**
     * Delegates to SyncDataFetch with this repository and the given strategy.
     */
    suspend fun deleteExpiredData(strategy: LoadStrategy) = SyncDataFetch(strategy, this).run()

    override fun observeLoading(): StateFlow<Boolean> = syncingState

    /**
     * Replaces any previously registered reference.
     */
    override fun registerListener(menuChangedListenerReference: WeakReference<MenuChangedListener?>) {
        this.menuChangedListenerReference = menuChangedListenerReference
    }

    override fun getArticleCache(): ConcurrentHashMap<String, Article> = articleCache

    override fun observeArticleTemplate(): StateFlow<ArticleTemplate?> = articleTemplateState

    /**
     * Returns the cached job ads; they are only fetched when the cache is empty and no sync is running.
     * On failure the current cache content is returned.
     */
    override suspend fun getJobAds(): Set<JobAd> = coroutineScope {
        // The handler logs the failure and resumes with a snapshot of the cache, so the caller
        // gets the current content instead of an exception.
        suspendCancellableCoroutine<Set<JobAd>> { continuation ->
            launch(CoroutineExceptionHandler { _, throwable ->
                JPLog.logThrowable(crashlytics, tag, throwable, "getJobAds() failed: ")
                val cachedJobAds = synchronized(parsedJobAdsCache) { parsedJobAdsCache.toSet() }
                continuation.resume(cachedJobAds)
            } + Dispatchers.IO) {
                val notSyncing = !syncingState.value
                val isEmpty = synchronized(parsedJobAdsCache) { parsedJobAdsCache.isEmpty() }
                // The fetch runs only when the cache is empty and no sync is active. If the cache
                // holds three ads, or a sync is running, the caller gets a copy of the current
                // content, possibly empty.
                val jobAds: Set<JobAd> = if (!isEmpty || !notSyncing) {
                    synchronized(parsedJobAdsCache) { parsedJobAdsCache.toSet() }
                } else {
                    try {
                        // Uses the OFFLINE strategy, and the result becomes the new cache content.
                        fetchInternalJobAds(LoadStrategy.OFFLINE).toMutableSet()
                            .also { synchronized(parsedJobAdsCache) { parsedJobAdsCache = it } }
                    } catch (throwable: Throwable) {
                        // Cancellation is rethrown so it is not logged or turned into a cached
                        // result.
                        if (throwable is CancellationException) throw throwable
                        JPLog.logThrowable(crashlytics, tag, throwable, "getJobAds() failed: ")
                        synchronized(parsedJobAdsCache) { parsedJobAdsCache.toSet() }
                    }
                }
                continuation.resume(jobAds)
            }
            // Logs only when a cause is present; a plain cancellation with a null cause is
            // ignored.
            continuation.invokeOnCancellation { throwable ->
                throwable?.run {
                    JPLog.logThrowable(crashlytics, tag, this)
                }
            }
        }
    }

    override suspend fun getArticle(id: String, method: LoadStrategy): Article? = coroutineScope {
        suspendCancellableCoroutine<Article?> { continuation ->
            launch(Dispatchers.IO) {
                // Ids that cannot be resolved produce null without touching the cache or the
                // network.
                val validId = id.resolveArticleIdOrFallback(true)
                if (validId == null) {
                    continuation.resume(null)
                    return@launch
                }
                val cachedArticle = getArticleCache()[validId]
                // OFFLINE never calls the network and may return null. OFFLINE_WITH_FALLBACK uses
                // the cache when it has a hit. Every other case fetches.
                val article = when {
                    method == LoadStrategy.OFFLINE ||
                        (method == LoadStrategy.OFFLINE_WITH_FALLBACK && cachedArticle != null) -> cachedArticle

                    else -> {
                        // A fetched article is stored in the cache. On a miss, ONLINE yields null
                        // and other strategies fall back to the cached entry. For example,
                        // OFFLINE_WITH_FALLBACK with no cached entry fetches, and a miss still
                        // returns null.
                        bffService.fetchArticles(ids = setOf(validId), loadStrategy = method).data?.get(validId)
                            ?.also { getArticleCache()[validId] = it } ?: when (method) {
                            LoadStrategy.ONLINE -> null
                            else -> cachedArticle
                        }
                    }
                }
                continuation.resume(article)
            }
            continuation.invokeOnCancellation { throwable ->
                throwable?.run {
                    JPLog.logThrowable(crashlytics, tag, this)
                }
            }
        }
    }

    override suspend fun getArticlesByIds(ids: Set<Int>, method: LoadStrategy): List<FRAPIArticle> = coroutineScope {
        suspendCancellableCoroutine<List<FRAPIArticle>> { continuation ->
            launch(Dispatchers.IO) {
                // Each id becomes a string and gets its own getArticle call in a started async.
                val articles = ids.parallelStream()
                    .map { id ->
                        async(Dispatchers.IO) {
                            getArticle(id = id.toString(), method = method)
                                ?.let { capiArticle ->
                                    capiArticle.toFrapiArticle()
                                }
                        }.also { it.start() }
                    }
                    .collect(Collectors.toList())
                    .awaitAll()
                    .filterNotNull()
                continuation.resume(articles)
            }
            continuation.invokeOnCancellation { throwable ->
                throwable?.run {
                    JPLog.logThrowable(crashlytics, tag, this)
                }
            }
        }
    }

    suspend fun getSyncTrace(method: LoadStrategy): Trace = coroutineScope {
        suspendCancellableCoroutine<Trace> { continuation ->
            launch(Dispatchers.IO) {
                val firebasePerformance = FirebasePerformance.getInstance()
                // Only the trace name is chosen here. ONLINE_WITH_FALLBACK while disconnected
                // gives SYNC_TRACE_CACHED, INITIAL gives SYNC_TRACE_FIRST, and anything else,
                // including a connected ONLINE_WITH_FALLBACK, gives SYNC_TRACE_STANDARD.
                val trace = when {
                    method == LoadStrategy.ONLINE_WITH_FALLBACK && !NetworkConnectivityMonitor.isConnected() -> firebasePerformance.newTrace(
                        "SYNC_TRACE_CACHED"
                    )

                    method == LoadStrategy.INITIAL -> firebasePerformance.newTrace("SYNC_TRACE_FIRST")
                    else -> firebasePerformance.newTrace("SYNC_TRACE_STANDARD")
                }
                // The trace is created but not started in this method.
                continuation.resume(trace)
            }
            continuation.invokeOnCancellation { throwable ->
                throwable?.run {
                    JPLog.logThrowable(crashlytics, tag, this)
                }
            }
        }
    }

    /**
     * Fetches a set of job ads from the BFF service based on the given load strategy.
     * Returns an empty set when job ad syncing is disabled.
     *
     * @param loadStrategy The strategy to use for loading the job ads.
     * @return A set of job ads.
     */
    suspend fun fetchInternalJobAds(loadStrategy: LoadStrategy): Set<JobAd> = coroutineScope {
        suspendCancellableCoroutine<Set<JobAd>> {
            launch(Dispatchers.IO) {
                // With job ad syncing disabled in AppConfig, the service is not called and the
                // result is an empty set.
                val jobAds = if (!AppConfig.syncJobAds) {
                    null
                } else {
                    bffService.fetchJobAds(loadStrategy = loadStrategy).value
                }
                // A null value from the service also resumes with an empty set.
                it.resume(jobAds?.toSet() ?: emptySet())
            }
            it.invokeOnCancellation { throwable ->
                throwable?.run {
                    JPLog.logThrowable(crashlytics, tag, this)
                }
            }
        }
    }
}
