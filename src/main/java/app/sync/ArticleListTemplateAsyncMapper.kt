/*
 * Maps each Firestore query document to an ArticleListTemplate, loaded asynchronously on
 * Dispatchers.Default within the given scope, so a caller can start many loads and await them
 * together.
 */
package app.sync

import com.google.firebase.firestore.QueryDocumentSnapshot
import dk.jp.android.entities.capi.template.ArticleListTemplate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class ArticleListTemplateAsyncMapper(private val scope: CoroutineScope): (QueryDocumentSnapshot) -> Deferred<ArticleListTemplate> {
    override fun invoke(it: QueryDocumentSnapshot) = scope.async(Dispatchers.Default) {
        ArticleListTemplateLoader(it).load()
    }.apply { start() }
}
