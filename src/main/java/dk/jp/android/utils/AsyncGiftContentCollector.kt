/*
 * Hands the bottom-sheet binding's no-access logged-in visibility helper a check of gift access,
 * read from the weakly held list view model.
 */
package dk.jp.android.utils

import activityutils.setNoAccessLoggedInVisibility
import app.databinding.BottomSheetContentBinding
import dk.jp.android.features.articleList.ArticleListViewModel
import java.lang.ref.WeakReference

class AsyncGiftContentCollector(
    private val binding: BottomSheetContentBinding,
    private val viewModelRef: WeakReference<ArticleListViewModel>
) {
    suspend fun collect() {
        binding.setNoAccessLoggedInVisibility {
            // Evaluates false when the view model has been collected or reports no access.
            viewModelRef.get()?.hasGiftAccess() == true
        }
    }
}
