package app.sync

import app.auth.FirebaseAuthHelper
import app.network.bff.BFFService
import app.network.bff.IdStringHolder
import app.network.bff.SyncResource
import app.velvato.FetchRemoteConfigData
import com.google.firebase.FirebaseNetworkException
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.firestore.ktx.toObject
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.metrics.Trace
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import java.util.Collections
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await
import kotlinx.coroutines.withContext

/**
 * Firestore-backed repository on top of CommonRepository. Its sync entry point is syncFrontpage,
 * which reads service pages, article list templates, the article template, the menu and the
 * special articles, and keeps the first two in memory for later lookups by id.
 */
class FirestoreRepository(
    val fetchRemoteConfigData: FetchRemoteConfigData,
    private val firebaseAuthHelper: FirebaseAuthHelper,
    bffService: BFFService
) : CommonRepository(bffService) {

    /**
     * The instance is built on first use, and its settings are applied there, before anything can
     * run a query on it. The settings come from a default Builder.
     */
    private val firestoreLazy = lazy {
        val db = Firebase.firestore
        db.firestoreSettings = FirebaseFirestoreSettings.Builder().build()
        db
    }

    val firestore: FirebaseFirestore
        get() = firestoreLazy.value

    /**
     * This is a synchronized LinkedHashSet, so it keeps Firestore order and drops entries that are
     * equal. syncFrontpage replaces the whole reference, and getArticleListTemplate searches it.
     */
    internal var cachedTemplates: Collection<ArticleListTemplate> = Collections.synchronizedCollection(LinkedHashSet())
    /**
     * Filled by syncFrontpage in the same way as cachedTemplates, with one entry per document in
     * the service pages collection.
     */
    internal var cachedServicePages: Collection<ServicePage> = Collections.synchronizedCollection(LinkedHashSet())
    /**
     * Completion callback that logs any non-null throwable. It clears syncingState only for
     * strategies where isPrimaryOnline is true, which matches where the sync path set it.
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

    /**
     * Catches throwables that escape the launched sync, and resumes the waiting caller with
     * GENERAL_ERROR so it does not stay suspended. Unlike the normal path, it clears syncingState
     * for every strategy.
     */
    private class SyncDataExceptionHandler(
        private val repo: CommonRepository,
        private val trace: Trace,
        private val continuation: CancellableContinuation<SyncStatus>
    ) :
        AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            JPLog.logThrowable(repo.crashlytics, repo.tag, exception, "sync failed: ")
            trace.stop()
            repo.syncingState.value = false
            continuation.resume(SyncStatus.GENERAL_ERROR)
        }
    }

    /**
     * Starts the trace and picks the Firestore source. OFFLINE is checked first, so it always
     * reads CACHE. Otherwise requiresNet forces SERVER, and every other strategy uses DEFAULT,
     * which is server with cache fallback.
     */
    private suspend fun CoroutineScope.SyncDataCoroutine(
        strategy: LoadStrategy, callerTag: String, repo: CommonRepository, continuation: CancellableContinuation<SyncStatus>
    ) {
        val trace = repo.getSyncTrace(strategy)
        trace.start()
        val source = when {
            strategy == LoadStrategy.OFFLINE -> Source.CACHE
            strategy.requiresNet -> Source.SERVER
            else -> Source.DEFAULT
        }
        // The handler and Dispatchers.Default are combined into the context of the launched inner
        // sync.
        launch(SyncDataExceptionHandler(repo, trace, continuation) + Dispatchers.Default) {
            SyncDataInnerCoroutine(strategy, callerTag, source, repo, trace, continuation)
        }
    }

    /**
     * Runs the sync in this order: connectivity check, syncing flag, Firebase ID token,
     * expired-data cleanup, then the package-level sync. Every outcome is mapped to a SyncStatus
     * and passed to the continuation exactly once.
     */
    private suspend fun CoroutineScope.SyncDataInnerCoroutine(
        strategy: LoadStrategy,
        callerTag: String,
        source: Source,
        repo: CommonRepository,
        trace: Trace,
        continuation: CancellableContinuation<SyncStatus>
    ) {
        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $callerTag) check for connection.")
        // With no connection the sync returns NO_NET early, before the try block, so its finally
        // clause does not run on this path.
        if (strategy.requiresNet && !NetworkConnectivityMonitor.isConnected()) {
            repo.syncingState.emit(false)
            trace.putAttribute("SYNC_RESULT", SyncStatus.NO_NET.name)
            continuation.resume(SyncStatus.NO_NET)
            return
        }
        var result: SyncStatus
        try {
            JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $callerTag) initiated.")
            if (strategy.isPrimaryOnline) repo.syncingState.emit(true)
            // Fetching the token comes before any Firestore read, and its value is discarded. A
            // failure here lands in the catch clauses below, so a network error gives NO_NET.
            firebaseAuthHelper.getFirebaseIdToken()
            // Cleanup runs as a child coroutine on IO alongside the sync. The result is resumed
            // without waiting for it.
            launch(Dispatchers.IO) { repo.deleteExpiredData(strategy) }
            JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $callerTag) got Firebase ID token... and deleted expired data.")
            // Qualified with the package so it refers to the top-level SyncDataCoroutine and not
            // this class's extension of the same name. The value it returns is invoked to run the
            // sync.
            result = withContext(Dispatchers.IO) { app.sync.SyncDataCoroutine(strategy, callerTag, source, this@FirestoreRepository, trace)() }
        } catch (e: CancellationException) {
            result = SyncStatus.TIMEOUT
            trace.putAttribute("SYNC_RESULT", result.name)
            JPLog.logThrowable(repo.crashlytics, repo.tag, e)
        } catch (e: FirebaseNetworkException) {
            result = SyncStatus.NO_NET
            trace.putAttribute("SYNC_RESULT", result.name)
            JPLog.logThrowable(repo.crashlytics, repo.tag, e)
        } catch (e: Exception) {
            result = SyncStatus.GENERAL_ERROR
            trace.putAttribute("SYNC_RESULT", result.name)
            JPLog.logThrowable(repo.crashlytics, repo.tag, e)
        } finally {
            trace.stop()
            if (strategy.isPrimaryOnline) repo.syncingState.emit(false)
        }
        JPLog.logDebug("SYNC_DEBUG_LOG", "syncData($strategy, $callerTag) done result: $result.")
        continuation.resume(result)
    }

    /**
     * Expects exactly one document in the fixed menu collection. For example, 0 or 2 documents
     * resume the caller with an exception carrying that count.
     */
    private suspend fun syncMenuCoroutine(source: Source, continuation: CancellableContinuation<Boolean>) {
        val querySnapshot = firestore.collection("2022091_menus").get(source).await()
        val resultSize = querySnapshot.size()
        if (resultSize != 1) {
            continuation.resumeWithException(Exception("syncMenu(), resultsize: $resultSize").fillInStackTrace())
        } else {
            querySnapshot.firstOrNull()?.toObject(Menu::class.java)
                .also {
                    // this also clears the cache when the menu is null
                    withContext(Dispatchers.Main) {
                        // The cache is written on the main dispatcher, so it is only ever assigned
                        // from that thread here.
                        parsedMenuCache = it
                    }
                }
            continuation.resume(true)
        }
    }

    /**
     * Reads a collection and returns one Deferred per document, each converting it to an Article
     * and setting its idString from the document id. The status is always OK; a failed query
     * throws instead. The cast requires Article to implement IdStringHolder.
     */
    internal suspend fun getAllArticlesFromCollection(
        collectionPath: String,
        source: Source
    ): Pair<List<Deferred<Article>>, SyncStatus> = coroutineScope {
        // coroutineScope waits for all children, including the per-document conversions, so these
        // Deferreds are already complete when this function returns.
        suspendCancellableCoroutine<Pair<List<Deferred<Article>>, SyncStatus>> { continuation ->
            launch(Dispatchers.IO) {
                val querySnapshot = firestore.collection(collectionPath).get(source).await()
                // The sequence map is lazy. toList is what actually creates every conversion
                // coroutine.
                val articles = querySnapshot.asSequence().map { queryDocumentSnapshot: QueryDocumentSnapshot ->
                    // Each document is converted on its own coroutine and started right away
                    val articleAsync = async(Dispatchers.Default) {
                        val article = queryDocumentSnapshot.toObject<Article>()
                        (article as IdStringHolder).idString = queryDocumentSnapshot.id
                        article
                    }
                    articleAsync.start()
                    articleAsync
                }.toList()
                continuation.resume(articles to SyncStatus.OK)
            }
            continuation.invokeOnCancellation { }
        }
    }

    /**
     * Reads the collection named by remote config and waits for all conversions. awaitAll rethrows
     * the first conversion failure, and the Articles themselves are discarded; only the status is
     * returned.
     */
    internal suspend fun syncCommonArticles(source: Source): SyncStatus = coroutineScope {
        suspendCancellableCoroutine<SyncStatus> { continuation ->
            launch(Dispatchers.IO) {
                val distributionSyncSpecialArticles = fetchRemoteConfigData.distributionSyncSpecialArticles()
                val (articleSources, result) = getAllArticlesFromCollection(distributionSyncSpecialArticles, source)
                articleSources.awaitAll()
                continuation.resume(result)
            }
            continuation.invokeOnCancellation { }
        }
    }

    /**
     * Returns true when the remote-config menu collection has at least one document. Unlike
     * syncMenuCoroutine, it neither parses the menu nor checks the count.
     */
    internal suspend fun syncMenu(source: Source): Boolean = coroutineScope {
        suspendCancellableCoroutine<Boolean> { continuation ->
            launch(Dispatchers.IO) {
                val menuSnapshot = firestore.collection(fetchRemoteConfigData.distributionMenuCollection())
                    .get(source).await()
                continuation.resume(!menuSnapshot.isEmpty)
            }
            continuation.invokeOnCancellation { }
        }
    }

    /**
     * The two collection reads run one after the other, with one conversion Deferred per document.
     * The single article template read runs in its own async.
     */
    internal suspend fun syncTemplates(
        source: Source
    ): Triple<List<Deferred<ServicePage>>, List<Deferred<ArticleListTemplate>>, Deferred<ArticleTemplate?>> = coroutineScope {
        suspendCancellableCoroutine<Triple<List<Deferred<ServicePage>>, List<Deferred<ArticleListTemplate>>, Deferred<ArticleTemplate?>>> { continuation ->
            launch(Dispatchers.IO) {
                val servicePages = firestore.collection(fetchRemoteConfigData.distributionServicePages())
                    .get(source).await()
                    .map { snapshot -> async(Dispatchers.Default) { snapshot.toObject<ServicePage>() } }

                val articleListTemplates = firestore.collection(fetchRemoteConfigData.distributionArticleListTemplates())
                    .get(source).await()
                    .map { snapshot -> async(Dispatchers.Default) { snapshot.toObject<ArticleListTemplate>() } }

                // toObject gives null when the document does not exist, hence the nullable
                // ArticleTemplate.
                val articleTemplate = async(Dispatchers.Default) {
                    firestore.document(fetchRemoteConfigData.distributionArticleTemplateId())
                        .get(source).await()
                        .toObject<ArticleTemplate>()
                }
                continuation.resume(Triple(servicePages, articleListTemplates, articleTemplate))
            }
            continuation.invokeOnCancellation { }
        }
    }

    /**
     * Reads a single service page by id using the default source. The result is null when no such
     * document exists.
     */
    override suspend fun getServicePage(servicePageId: String): ServicePage? = coroutineScope {
        suspendCancellableCoroutine<ServicePage?> { continuation ->
            val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
                continuation.resumeWithException(throwable)
            }
            launch(exceptionHandler + Dispatchers.IO) {
                val servicePage = firestore.collection(fetchRemoteConfigData.distributionServicePages())
                    .document(servicePageId)
                    .get().await()
                    .toObject<ServicePage>()
                continuation.resume(servicePage)
            }
            continuation.invokeOnCancellation { }
        }
    }

    /**
     * Neither method nor currentFrontpageId is used. It always reads with Source.DEFAULT, fills
     * both caches, waits for the article template, syncs the menu, and returns the status of the
     * common-articles sync.
     */
    override suspend fun syncFrontpage(method: LoadStrategy, currentFrontpageId: String): SyncStatus = coroutineScope {
        suspendCancellableCoroutine<SyncStatus> { continuation ->
            launch {
                val source = Source.DEFAULT
                val (servicePages, articleListTemplates, articleTemplate) = syncTemplates(source)
                // Each assignment swaps in a new set built from the awaited results, so readers
                // keep seeing the old set until then.
                cachedServicePages = Collections.synchronizedCollection(LinkedHashSet(servicePages.awaitAll()))
                cachedTemplates = Collections.synchronizedCollection(LinkedHashSet(articleListTemplates.awaitAll()))
                articleTemplate.await()
                syncMenu(source)
                continuation.resume(syncCommonArticles(source))
            }
            continuation.invokeOnCancellation { }
        }
    }

    // Frontpages are not served from Firestore
    override suspend fun getFrontpage(frontpageId: String): SyncResource<Frontpage> =
        SyncResource(SyncStatus.IGNORED, null)

    /**
     * Served only from cachedTemplates, with no Firestore read. It returns null before
     * syncFrontpage has filled the cache, or when no template's idString matches.
     */
    override suspend fun getArticleListTemplate(templateId: String): ArticleListTemplate? = coroutineScope {
        suspendCancellableCoroutine<ArticleListTemplate?> { continuation ->
            launch(Dispatchers.Default) {
                val template = cachedTemplates.firstOrNull { (it as? IdStringHolder)?.idString == templateId }
                continuation.resume(template)
            }
            continuation.invokeOnCancellation { }
        }
    }

    companion object
}
