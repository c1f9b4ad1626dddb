/*
 * Suspend check for gift access, false when the weakly held view model is gone.
 */
package dk.jp.android.utils

import dk.jp.android.features.articleList.ArticleListViewModel
import java.lang.ref.WeakReference

class ViewModelReadyCheck(private val viewModelRef: WeakReference<ArticleListViewModel>) {
    suspend operator fun invoke(): Boolean =
        viewModelRef.get()?.hasGiftAccess() == true
}
