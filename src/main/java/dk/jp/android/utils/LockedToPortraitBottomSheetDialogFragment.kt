/*
 * Bottom-sheet base that keeps the hosting article list screen in portrait while the sheet is
 * resumed, and lets the sheet reach the window's longer side. The width cap is set once, when the
 * dialog is built. Orientation is locked in onResume and handed back to the sensor in onPause only
 * when an article view is showing. Hosts other than ArticleListActivity get neither change.
 */
package dk.jp.android.utils

import activityutils.lockPortrait
import activityutils.setSensorOrientation
import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import androidx.window.layout.WindowMetricsCalculator
import dk.jp.android.features.articleList.ArticleListActivity
import kotlin.math.max

open class LockedToPortraitBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        getArticleListActivity()?.let { articleListActivity ->
            val maxDimension: Int =
                WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(articleListActivity).bounds.let {
                    // For example, bounds of 1080x2340 give 2340, so the cap still allows full
                    // width after the screen is rotated.
                    max(it.width(), it.height())
                }
            (dialog as? BottomSheetDialog)?.behavior?.setMaxWidth(maxDimension)
        }
        return dialog
    }

    override fun onPause() {
        val articleListActivity = getArticleListActivity()
        articleListActivity?.let { activity ->
            if (activity.isArticleViewShown()) {
                activity.setSensorOrientation()
            }
        }
        super.onPause()
    }

    override fun onResume() {
        getArticleListActivity()?.lockPortrait()
        super.onResume()
    }

    fun getArticleListActivity(): ArticleListActivity? = activity as? ArticleListActivity
}
