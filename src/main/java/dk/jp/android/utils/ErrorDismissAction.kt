/*
 * Callable that dismisses the wrapped bottom-sheet fragment whenever it is invoked.
 */
package dk.jp.android.utils

class ErrorDismissAction(private val fragment: JPBottomSheetDialogFragment) : () -> Unit {
    override fun invoke() = fragment.dismiss()
}
