/*
 * Swaps the activity's main fragment container and signals completion through a continuation.
 * replaceFragmentCoroutine marks the activity as refreshing, locks the drawer, hides the progress
 * bar, points the drawer menu's listener at the new fragment, commits a back-stack replacement and
 * updates navigation. ReplaceFragmentCoroutine acts only when the activity has no content
 * fragments, reusing an existing ArticleListFragment or creating one, and resumes its continuation
 * in either case.
 */
package dk.jp.android.features.articleList

import activityutils.getSimpleClassName
import dk.jp.android.entities.capi.menu.SectionsItem
import androidx.fragment.app.Fragment
import dk.jp.android.features.drawerMenu.DrawerMenuFragment
import dk.jp.common.JPLog
import java.lang.ref.WeakReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import no.energiwatch.R

internal fun replaceFragmentCoroutine(
    activity: ArticleListActivity,
    newFragment: androidx.fragment.app.Fragment,
    item: SectionsItem?,
    continuation: Continuation<Unit>
) {
    JPLog.logDebug(
        activity.getSimpleClassName(), "replaceFragment(${newFragment.hashCode()}, $item) before lifecycleScope.launch(Dispatchers.Main)."
    )
    activity.isRefreshingFlag().set(true)
    activity.setDrawerLocked()
    activity.getBinding()?.progressLoading?.visibility = android.view.View.GONE
    val drawerMenuFragment = activity.supportFragmentManager.fragments.filterIsInstance<DrawerMenuFragment>().firstOrNull()
    // The drawer listener is the new fragment when it implements MenuActionListener, otherwise the
    // activity; either way it is held through a WeakReference.
    drawerMenuFragment?.setListener(WeakReference<DrawerMenuFragment.MenuActionListener>((newFragment as? DrawerMenuFragment.MenuActionListener) ?: activity))
    // The replacement and its back-stack entry share one tag, so the main fragment can be looked
    // up again by that name.
    activity.supportFragmentManager.beginTransaction().replace(R.id.fragment_container, newFragment, "MAIN_ACTIVITY_FRAGMENT_TAG")
        .addToBackStack("MAIN_ACTIVITY_FRAGMENT_TAG").commit()
    activity.updateNavigationForFragment(newFragment, false)
    // A section is selected only for an ArticleListFragment given a non-null item.
    if (newFragment is ArticleListFragment && item != null) {
        newFragment.selectSection(item, true)
    }
    JPLog.logDebug(
        activity.getSimpleClassName(), "replaceFragment(${newFragment.hashCode()}, $item) done."
    )
    continuation.resume(Unit)
}

class ReplaceFragmentCoroutine(
    private val activity: ArticleListActivity,
    private val continuation: Continuation<Unit>
) {
    suspend fun run() {
        if (activity.hasNoContentFragmentsOf<Fragment>()) {
            JPLog.logDebug(
                activity.getSimpleClassName(),
                "replaceFragmentWithArticleListFragmentIfWanted() before getFragment<ArticleListFragment>()."
            )
            val articleListFragment =
                activity.supportFragmentManager.fragments.filterIsInstance<ArticleListFragment>().firstOrNull()
                    ?: ArticleListFragment()
            val sectionItem = activity.frontpageSection
            activity.attachArticleListFragment(articleListFragment, sectionItem)
            JPLog.logDebug(
                activity.getSimpleClassName(),
                "replaceFragmentWithArticleListFragmentIfWanted() after getFragment<ArticleListFragment>()."
            )
        }
        continuation.resume(Unit)
    }
}
