package app.sync

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreSettings
import com.google.firebase.firestore.QueryDocumentSnapshot
import com.google.firebase.firestore.Source
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.firestore.ktx.toObject
import com.google.firebase.ktx.Firebase

import app.auth.FirebaseAuthHelper
import app.network.bff.BFFService
import app.network.bff.IdStringHolder
import app.network.bff.SyncResource
import app.velvato.FetchRemoteConfigData

import dk.jp.android.entities.capi.article.Article
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.android.entities.frapi.frontpage.Frontpage

import java.util.Collections

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.tasks.await

class FirestoreRepository(
    private val fetchRemoteConfigData: FetchRemoteConfigData,
    private val firebaseAuthHelper: FirebaseAuthHelper,
    bffService: BFFService
) : CommonRepository(bffService) {

    /**
     * Lazy so the Firestore instance is created on first use and its settings are applied before
     * any other call on it, which Firestore requires.
     */
    private val firestoreLazy = lazy {
        val db = Firebase.firestore
        db.firestoreSettings = FirebaseFirestoreSettings.Builder().build()
        db
    }

    private val firestore: FirebaseFirestore
        get() = firestoreLazy.value

    /**
     * LinkedHashSet keeps Firestore's result order and drops equal duplicates; the synchronized
     * wrapper guards single calls, not iteration.
     */
    private var cachedTemplates: MutableCollection<ArticleListTemplate> = Collections.synchronizedCollection(LinkedHashSet())
    private var cachedServicePages: MutableCollection<ServicePage> = Collections.synchronizedCollection(LinkedHashSet())

    private suspend fun getAllArticlesFromCollection(
        collectionPath: String,
        source: Source
    ): Pair<List<Deferred<Article>>, FetchResult> = coroutineScope {
        // coroutineScope returns only after the launched job and every async it started have
        // finished, so the Deferreds handed back are already complete.
        suspendCancellableCoroutine<Pair<List<Deferred<Article>>, FetchResult>> { continuation ->
            launch(Dispatchers.IO) {
                val querySnapshot = firestore.collection(collectionPath).get(source).await()
                // The sequence is lazy; toList forces every conversion to be created before the
                // continuation resumes.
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
                continuation.resume(articles to FetchResult.SUCCESS)
            }
            continuation.invokeOnCancellation { }
        }
    }

    private suspend fun syncCommonArticles(source: Source): FetchResult = coroutineScope {
        suspendCancellableCoroutine<FetchResult> { continuation ->
            launch(Dispatchers.IO) {
                val distributionSyncSpecialArticles = fetchRemoteConfigData.distributionSyncSpecialArticles()
                val (articleSources, result) = getAllArticlesFromCollection(distributionSyncSpecialArticles, source)
                // Waits for every conversion; awaitAll fails with the first conversion exception.
                articleSources.awaitAll()
                continuation.resume(result)
            }
            continuation.invokeOnCancellation { }
        }
    }

    private suspend fun syncMenu(source: Source): Boolean = coroutineScope {
        suspendCancellableCoroutine<Boolean> { continuation ->
            launch(Dispatchers.IO) {
                val menuSnapshot = firestore.collection(fetchRemoteConfigData.distributionMenuCollection())
                    .get(source).await()
                // True only when the menu collection holds at least one document.
                continuation.resume(!menuSnapshot.isEmpty)
            }
            continuation.invokeOnCancellation { }
        }
    }

    private suspend fun syncTemplates(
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

                // DocumentSnapshot.toObject yields null when the document does not exist, hence
                // the nullable type.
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
                // Null when no page has this id.
                continuation.resume(servicePage)
            }
            continuation.invokeOnCancellation { }
        }
    }

    override suspend fun syncData(syncType: SyncType, regionKey: String): FetchResult = coroutineScope {
        suspendCancellableCoroutine<FetchResult> { continuation ->
            launch {
                // DEFAULT reads from the server and falls back to the local cache when it cannot
                // be reached.
                val source = Source.DEFAULT
                // Steps run in order: templates, then menu, then articles; only the article result
                // is returned.
                val (servicePages, articleListTemplates, articleTemplate) = syncTemplates(source)
                // Replaces the cached pages wholesale rather than merging them with the previous
                // sync.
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
        SyncResource(FetchResult.IGNORED, null)

    override suspend fun getTemplate(templateId: String): ArticleListTemplate? = coroutineScope {
        suspendCancellableCoroutine<ArticleListTemplate?> { continuation ->
            launch(Dispatchers.Default) {
                // Only elements that implement IdStringHolder can match; before the first syncData
                // the cache is empty and this yields null.
                val template = cachedTemplates.firstOrNull { (it as? IdStringHolder)?.idString == templateId }
                continuation.resume(template)
            }
            continuation.invokeOnCancellation { }
        }
    }

    companion object
}
