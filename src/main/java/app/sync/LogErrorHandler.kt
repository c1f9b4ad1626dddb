/*
 * Logs a non-null throwable through JPLog using the repository's crashlytics and tag; a null
 * argument does nothing.
 */
package app.sync

import dk.jp.common.JPLog

class LogErrorHandler(val repository: FirestoreRepository) : (Throwable?)->Unit {
    override fun invoke(e: Throwable?) {
        e?.let {
            JPLog.logThrowable(repository.crashlytics, repository.tag, it)
        }
    }
}
