/*
 * Maps the result code of an in-app update flow to log output, with the branch chosen by the
 * update type given at construction. The instance is itself an (Int?) -> Unit callback, so invoke
 * just forwards to handleUpdateResult.
 */
package dk.jp.android.features.articleList

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.util.Log
import com.google.android.play.core.install.model.ActivityResult
import com.google.android.play.core.install.model.AppUpdateType
import dk.jp.common.JPLog

class InAppUpdateResultHandler(
    private val updateType: Int,
    private val activity: ArticleListActivity,
) : (Int?) -> Unit {
    override fun invoke(resultCode: Int?) {
        handleUpdateResult(resultCode)
    }

    fun handleUpdateResult(resultCode: Int?) {
        when (updateType) {
            AppUpdateType.FLEXIBLE -> {
                // For flexible updates, a code matching none of the three branches, including
                // null, is silently ignored.
                when (resultCode) {
                    RESULT_OK -> {
                        Log.i("INAPP_LOG_TAG", "Flexible update succeeded.")
                    }
                    RESULT_CANCELED -> {
                        Log.i("INAPP_LOG_TAG", "Flexible update was canceled.")
                    }
                    ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                        Log.d("INAPP_LOG_TAG", "Flexible update failed.")
                    }
                }
            }
            AppUpdateType.IMMEDIATE -> {
                when (resultCode) {
                    RESULT_CANCELED -> {
                        JPLog.logInfo("INAPP_LOG_TAG", "Immediate update was canceled.")
                        // Cancelling an immediate update finishes this activity and removes its
                        // task from the recent-tasks list.
                        activity.finishAndRemoveTask()
                    }
                    ActivityResult.RESULT_IN_APP_UPDATE_FAILED -> {
                        Log.d("INAPP_LOG_TAG", "Immediate update failed.")
                    }
                    else -> {
                        Log.d("INAPP_LOG_TAG", "Immediate update succeeded.")
                    }
                }
            }
            else -> {
                Log.e("INAPP_LOG_TAG", "Unknown type: $updateType")
            }
        }
    }
}
