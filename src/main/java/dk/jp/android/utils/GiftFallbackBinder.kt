/*
 * Fills a bottom-sheet content binding with the technical-error gift description and a retry
 * action. Retrying calls the fragment's setupAsyncGiftContentWithFallback again with the same
 * dialog binding and article, so the gift content load runs once more.
 */
package dk.jp.android.utils

import activityutils.setTechnicalErrorContentWithRetry
import app.databinding.BottomSheetContentBinding
import app.databinding.BottomSheetDialogBinding
import dk.jp.android.entities.capi.article.Article
import no.energiwatch.R

class GiftFallbackBinder(
    private val fragment: JPBottomSheetDialogFragment,
    private val bottomSheetDialogBinding: BottomSheetDialogBinding,
    private val article: Article,
) : (BottomSheetContentBinding) -> Unit {
    override fun invoke(bc: BottomSheetContentBinding) {
        bc.setTechnicalErrorContentWithRetry(R.string.bottom_sheet_dialog_fragment_technical_error_gift_description) {
            fragment.setupAsyncGiftContentWithFallback(bottomSheetDialogBinding, article)
        }
    }
}
