/*
 * Sets up no-access gift content with dismiss and login actions, then updates logged-in visibility
 * on the main thread from the view model's gift access.
 */
package dk.jp.android.utils

import activityutils.setNoAccessLoggedInVisibility
import activityutils.setNoAccessToGiftResources
import app.databinding.BottomSheetContentBinding
import dk.jp.android.features.articleList.ArticleListViewModel
import java.lang.ref.WeakReference
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ViewModelSetupBinder(
    private val fragment: JPBottomSheetDialogFragment,
    private val reference: WeakReference<ArticleListViewModel>,
) : (BottomSheetContentBinding) -> Unit {
    override fun invoke(bc: BottomSheetContentBinding) =
        bc.setNoAccessToGiftResources({ fragment.dismiss() }) { targetReference -> reference.get()?.startLogin(targetReference.get()) }.also {
            fragment.lifecycleScope.launch(Dispatchers.Main) {
                // A cleared reference makes the check false; the coroutine is cancelled together
                // with the fragment's lifecycle scope.
                bc.setNoAccessLoggedInVisibility { reference.get()?.hasGiftAccess() == true }
            }
        }
}
