/*
 * Callback for an optional throwable: a non-null one is logged with the repository's crashlytics
 * and tag, and null is ignored.
 */
package app.sync

import dk.jp.common.JPLog

private class CommonArticlesErrorLogger(
  private val repository: FirestoreRepository
) : (Throwable?) -> Unit {

  override fun invoke(throwable: Throwable?) {
    if (throwable != null) {
      JPLog.logThrowable(
        repository.crashlytics, repository.tag, throwable
      )
    }
  }

}
