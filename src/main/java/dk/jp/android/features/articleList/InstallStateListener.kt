/*
 * Tracks in-app update install progress and updates the owning activity's snackbar state to match.
 */
package dk.jp.android.features.articleList

import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus

class InstallStateListener(private val activity: ArticleListActivity) : InstallStateUpdatedListener {
    override fun onStateUpdate(state: InstallState) {
        // When the update is installed, the shown flag is cleared and this listener unregisters
        // itself. When a download finishes, the activity shows its ready snackbar. Other states
        // are ignored.
        when (state.installStatus()) {
            InstallStatus.INSTALLED -> {
                activity.isUpdateSnackbarShownFlag.set(false)
                activity.appUpdateManager.unregisterListener(this)
            }

            InstallStatus.DOWNLOADED -> activity.showUpdateReadySnackbar()
            else -> Unit
        }
    }
}
