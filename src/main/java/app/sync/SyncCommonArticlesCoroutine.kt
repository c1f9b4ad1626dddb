/*
 * Exposes repository.syncCommonArticles for one source as a callable object returning its
 * SyncStatus.
 */
package app.sync

import com.google.firebase.firestore.Source

class SyncCommonArticlesCoroutine(
        private val repository: FirestoreRepository,
        private val source: Source,
    ) {
        suspend operator fun invoke(): SyncStatus = repository.syncCommonArticles(source)
    }
