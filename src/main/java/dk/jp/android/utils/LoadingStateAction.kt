/*
 * Callable that switches the dialog binding's visible view to its loading view, calling
 * updateVisibility inside the fragment's scope.
 */
package dk.jp.android.utils

import app.databinding.BottomSheetDialogBinding

class LoadingStateAction(
    private val fragment: JPBottomSheetDialogFragment,
    private val bottomSheetDialogBinding: BottomSheetDialogBinding,
) : () -> Unit {
    override fun invoke() = with(fragment) { bottomSheetDialogBinding.updateVisibility(bottomSheetDialogBinding.loading) }
}
