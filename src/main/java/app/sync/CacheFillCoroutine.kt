package app.sync

import com.google.firebase.firestore.Source
import kotlinx.coroutines.awaitAll

class CacheFillCoroutine(
        private val repository: FirestoreRepository,
        private val source: Source,
    ) {
        suspend operator fun invoke() {
            val (menuD, templateD, articleD) = repository.callSyncTemplates(source)
            val newServicePages = menuD.awaitAll().toSet()
            val newArticleTemplate = articleD?.await()
            val newTemplates = templateD.awaitAll().toSet()
            // All three results are awaited before any cache is replaced, so a failed await leaves
            // every cache unchanged.
            synchronized(repository.parsedServicePageCache) {
                repository.parsedServicePageCache = newServicePages
            }
            synchronized(repository.parsedTemplateCache) {
                repository.parsedTemplateCache = newTemplates
            }
            // A null articleD sets the flow to null.
            repository.articleTemplateFlow.value = newArticleTemplate
        }
    }
