package dk.jp.android.features.articleList

import activityutils.getSimpleClassName
import androidx.fragment.app.Fragment
import dk.jp.common.JPLog
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class ReplaceFragmentCoroutine(
    private val activity: ArticleListActivity,
    private val continuation: Continuation<Unit>
) {
    suspend fun run() {
        // The continuation is resumed only inside this branch.
        if (activity.hasNoContentFragmentsOf<Fragment>()) {
            JPLog.logDebug(
                activity.getSimpleClassName(),
                "replaceFragmentWithArticleListFragmentIfWanted() before getFragment<ArticleListFragment>()."
            )
            // Reuses an ArticleListFragment already held by the fragment manager, so a second
            // instance is not created; a new one is built only when none exists.
            val articleListFragment =
                activity.supportFragmentManager.fragments.filterIsInstance<ArticleListFragment>().firstOrNull()
                    ?: ArticleListFragment()
            val sectionItem = activity.frontpageSection
            activity.attachArticleListFragment(articleListFragment, sectionItem)
            JPLog.logDebug(
                activity.getSimpleClassName(),
                "replaceFragmentWithArticleListFragmentIfWanted() after getFragment<ArticleListFragment>()."
            )
            continuation.resume(Unit)
        }
    }
}
