package dk.jp.android.features.articleList

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import dk.jp.android.app.JpApplication
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ArticleListActivityTest {
    @Test
    fun launcherOpensTheArticleList() {
        val app = ApplicationProvider.getApplicationContext<JpApplication>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(ArticleListActivity::class.java.name, launch.component?.className)

        val activity = Robolectric.buildActivity(ArticleListActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is ArticleListFragment)
    }
}
