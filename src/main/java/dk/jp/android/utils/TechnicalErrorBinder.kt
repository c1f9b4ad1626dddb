/*
 * Binds the technical-error gift description and a retry action onto a content binding. Retrying
 * reloads gift content through setupAsyncGiftContentWithFallback with the stored dialog binding
 * and article, the same behaviour as GiftFallbackBinder.
 */
package dk.jp.android.utils

import activityutils.setTechnicalErrorContentWithRetry
import app.databinding.BottomSheetContentBinding
import app.databinding.BottomSheetDialogBinding
import dk.jp.android.entities.capi.article.Article
import no.energiwatch.R

class TechnicalErrorBinder(
    private val fragment: JPBottomSheetDialogFragment,
    private val bottomSheetDialogBinding: BottomSheetDialogBinding,
    private val article: Article,
) : (BottomSheetContentBinding) -> Unit {
    override fun invoke(bc: BottomSheetContentBinding) =
        bc.setTechnicalErrorContentWithRetry(R.string.bottom_sheet_dialog_fragment_technical_error_gift_description) {
            fragment.setupAsyncGiftContentWithFallback(bottomSheetDialogBinding, article)
        }
}
