/*
 * Builds the article list activity and idles the main looper so setup's queued work finishes. It
 * then checks that the drawer's debug button is gone and disabled, and that clicking it leaves the
 * article list as the main fragment with no DebugFragment added.
 */
package dk.jp.android.features.debug

import android.os.Looper
import android.view.View
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.articleList.ArticleListFragment
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The app is built with the debug menu off: the drawer's debug button is hidden, disabled and opens nothing. */
@RunWith(RobolectricTestRunner::class)
class DebugMenuTest {
    @Test
    fun debugButtonIsHiddenAndInert() {
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val button = activity.findViewById<View>(R.id.debugButton)
        assertEquals(View.GONE, button.visibility)
        assertFalse(button.isEnabled)

        // performClick calls any click listener whatever the view's visibility or enabled state,
        // so this checks the button has no effect even when clicked.
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.getMainFragment() is ArticleListFragment)
        assertTrue(activity.supportFragmentManager.fragments.none { it is DebugFragment })
    }
}
