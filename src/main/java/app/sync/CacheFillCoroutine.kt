/*
 * Waits for the deferred service-page, template and article-template loads from
 * repository.syncTemplates, then publishes them into the repository's caches. Every await finishes
 * before any cache is replaced, so a failing load leaves all three unchanged.
 */
package app.sync

import com.google.firebase.firestore.Source
import kotlinx.coroutines.awaitAll

class CacheFillCoroutine(
        private val repository: FirestoreRepository,
        private val source: Source,
    ) {
        suspend operator fun invoke() {
            val (menuD, templateD, articleD) = repository.syncTemplates(source)
            val newServicePages = menuD.awaitAll().toSet()
            // A null articleD publishes null as the article template state.
            val newArticleTemplate = articleD?.await()
            val newTemplates = templateD.awaitAll().toSet()
            synchronized(repository.cachedServicePages) {
                repository.cachedServicePages = newServicePages
            }
            synchronized(repository.cachedTemplates) {
                repository.cachedTemplates = newTemplates
            }
            repository.articleTemplateState.value = newArticleTemplate
        }
    }
