/*
 * Callback for an optional throwable: a non-null one is logged with the repository's crashlytics
 * and tag, and null is ignored.
 */
package app.sync

import dk.jp.common.JPLog

private class CollectionArticlesErrorLogger(
  private val repository: FirestoreRepository,
) : (Throwable?) -> Unit {
  override fun invoke(e: Throwable?) {
    if (e != null) {
      JPLog.logThrowable(
        repository.crashlytics,
        repository.tag,
        e,
      )
    }
  }
}
