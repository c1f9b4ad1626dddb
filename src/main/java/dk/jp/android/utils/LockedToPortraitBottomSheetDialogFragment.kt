package dk.jp.android.utils

import activityutils.getArticleListActivity
import activityutils.lockPortrait
import activityutils.setSensorOrientation
import android.app.Dialog
import android.os.Bundle
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import k2.j_2
import kotlin.math.max

open class LockedToPortraitBottomSheetDialogFragment : BottomSheetDialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Without an article list activity the dialog is returned unchanged.
        getArticleListActivity()?.let { articleListActivity ->
            val maxDimension: Int =
                j_2.a_5.a().b(articleListActivity).a().let {
                    // The larger side, so the value holds in either orientation, e.g. 1080x2400
                    // gives 2400.
                    max(it.width(), it.height())
                }
            (dialog as? BottomSheetDialog)?.behavior?.K0(maxDimension)
        }
        return dialog
    }

    /**
     * Sensor rotation returns only while an article view is shown; otherwise portrait stays
     * locked.
     */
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
        // Portrait is locked again whenever the sheet resumes.
        getArticleListActivity()?.lockPortrait()
        super.onResume()
    }
}
