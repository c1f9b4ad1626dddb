/*
 * Binds missing-internet content onto a bottom-sheet content binding. Its action lambda calls
 * setupAsyncGiftContentWithFallback again with the stored dialog binding and article, retrying the
 * gift load.
 */
package dk.jp.android.utils

import activityutils.setMissingInternetConnectionContent
import app.databinding.BottomSheetContentBinding
import app.databinding.BottomSheetDialogBinding
import dk.jp.android.entities.capi.article.Article

class RetryBinder(
    private val fragment: JPBottomSheetDialogFragment,
    private val bottomSheetDialogBinding: BottomSheetDialogBinding,
    private val article: Article,
) : (BottomSheetContentBinding) -> Unit {
    override fun invoke(bc: BottomSheetContentBinding) =
        bc.setMissingInternetConnectionContent {
            fragment.setupAsyncGiftContentWithFallback(bottomSheetDialogBinding, article)
        }
}
