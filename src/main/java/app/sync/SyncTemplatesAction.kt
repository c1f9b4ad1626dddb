/*
 * Fetches the templates collection from the chosen Firestore source and sorts its documents by id
 * into service pages, the single article template and article list templates. Each group is
 * decoded on Dispatchers.Default by the async mappers and loaders. The resulting Deferred values
 * go to a suspended caller through the continuation rather than being returned.
 */
package app.sync

import com.google.firebase.firestore.Source
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.android.entities.capi.template.ArticleListTemplate
import dk.jp.android.entities.capi.template.ArticleTemplate
import java.util.stream.Collectors
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.tasks.await

class SyncTemplatesAction(private val repository: FirestoreRepository, private val source: Source, private val continuation: CancellableContinuation<Triple<List<Deferred<ServicePage>>, List<Deferred<ArticleListTemplate>>, Deferred<ArticleTemplate>?>>) {
    suspend fun sync(scope: CoroutineScope) {
        // await() suspends until the query finishes; if the task fails, it throws out of sync
        // before the continuation is resumed.
        val doc = repository.firestore.collection("2022091_templates").get(source).await()
        val size = doc.size()
        // An empty result resumes the continuation with a failure whose message reports size 0.
        if (size > 0) {
            var article: Deferred<ArticleTemplate>? = null
            // "service_" documents are service pages, "article" is the article template, the rest are list templates
            val servicePageFutures = doc.filter { it.id.startsWith("service_") }.parallelStream().map(ServicePageAsyncMapper(scope)).collect(Collectors.toList())
            // article stays null when no document has the id "article", so the Triple's third
            // element may be null.
            for (d in doc) {
                if (d.id == "article") {
                    article = scope.async(Dispatchers.Default) {
                        ArticleTemplateLoader(d).load()
                    }.apply { start() }
                }
            }
            // Every document that is neither a service page nor the article template becomes a
            // list template, so each document lands in exactly one group. Collecting to a list
            // keeps the query's encounter order despite the parallel stream.
            val articleFutures = doc.filter { !(it.id.startsWith("service_") || it.id == "article") }.parallelStream().map(ArticleListTemplateAsyncMapper(scope)).collect(Collectors.toList())
            // The Deferred values may still be running when the caller resumes, so the caller has
            // to await them.
            continuation.resumeWith(Result.success(Triple(servicePageFutures, articleFutures, article)))
        } else continuation.resumeWith(Result.failure(Exception("syncTemplates(), resultsize: $size").fillInStackTrace()))
    }
}
