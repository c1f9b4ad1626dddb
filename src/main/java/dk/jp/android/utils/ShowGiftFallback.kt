/*
 * Wraps the fragment's gift-content-with-fallback setup for one binding and article as a suspend
 * callable, so callers only invoke it.
 */
package dk.jp.android.utils

import app.databinding.BottomSheetDialogBinding
import dk.jp.android.entities.capi.article.Article

class ShowGiftFallback(
    private val fragment: JPBottomSheetDialogFragment,
    private val binding: BottomSheetDialogBinding,
    private val article: Article
) {
    suspend operator fun invoke() =
        fragment.setupAsyncGiftContentWithFallback(binding, article)
}
