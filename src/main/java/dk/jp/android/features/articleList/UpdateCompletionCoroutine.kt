/*
 * Asks the update manager to finish installing a downloaded update, then unregisters the
 * activity's install listener.
 */
package dk.jp.android.features.articleList

import com.google.android.play.core.ktx.requestCompleteUpdate
import dk.jp.common.JPLog

class UpdateCompletionCoroutine(private val activity: ArticleListActivity) {
    suspend operator fun invoke() {
        try {
            activity.appUpdateManager.requestCompleteUpdate()
            activity.appUpdateManager.unregisterListener(activity.appUpdateListener)
        } catch (e: Exception) {
            JPLog.logThrowable(activity.crashlytics, "INAPP_LOG_TAG", e)
        }
        // This runs even if completion fails, so the snackbar flag is always cleared. A failure is
        // logged and skips unregistering.
        activity.isUpdateSnackbarShownFlag.set(false)
    }
}
