/*
 * Launches ArticleListActivity against a local BackendServer serving stubs/backend/content and
 * checks what the screen shows through the text of every TextView under the window's decor view.
 * Each test instance starts its own server. @Before points SecureDnsHttpClient at that server and
 * reports a network as available; @After clears the URL and stops the server. waitFor idles the
 * main looper between 20 ms sleeps, so loads posted back to the main thread reach the views. It
 * returns false rather than throwing, leaving the failure to assertTrue.
 */
package dk.jp.android.features.articleList

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.core.view.GravityCompat
import androidx.lifecycle.lifecycleScope
import androidx.test.core.app.ApplicationProvider
import app.sync.LoadStrategy
import backend.BackendServer
import com.google.android.material.navigation.NavigationView
import dk.jp.android.app.JpApplication
import dk.jp.common.SecureDnsHttpClient
import java.io.File
import java.time.Duration
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import no.energiwatch.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowSystemClock

// activityutils is instrumented so that SyncTimer reads Robolectric's clock.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["activityutils"])
class ArticleListActivityTest {
    private val server = BackendServer(File("stubs/backend/content"), 0).start()
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun online() {
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        val connectivity = ApplicationProvider.getApplicationContext<JpApplication>().getSystemService(ConnectivityManager::class.java)
        // Calls onAvailable on every registered network callback with a network of id 1, so
        // listeners behave as if online.
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
    }

    @After
    fun tearDown() {
        SecureDnsHttpClient.localBackendUrl = null
        server.stop()
    }

    /**
     * Walks the view tree depth first; any TextView, buttons included, contributes its text, and
     * other leaf views contribute nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * 300 rounds of 20 ms, roughly 6 seconds, before giving up.
     */
    private fun waitFor(activity: Activity, shown: (List<String>) -> Boolean): Boolean {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (shown(texts(activity.window.decorView))) return true
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun launcherShowsTheFrontPageArticlesAfterTheInitialSync() {
        val app = ApplicationProvider.getApplicationContext<JpApplication>()
        // The launch intent comes from the manifest; the assertion checks that the launcher opens
        // this activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(ArticleListActivity::class.java.name, launch.component?.className)

        val activity = Robolectric.buildActivity(ArticleListActivity::class.java, launch).setup().get()

        assertTrue(waitFor(activity) { it.any { t -> t.contains("Harbour bridge reopens after repairs") } })
        assertTrue(activity.getMainFragment() is ArticleListFragment)
        // with the list in place, a further request to show it returns at once
        val again = activity.lifecycleScope.launch { activity.replaceFragmentWithArticleListFragmentIfWanted() }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(again.isCompleted)
    }

    @Test
    fun resumingOnceASyncIsDueRefreshesTheFrontPageAndShowsTheUpdateTime() {
        val controller = Robolectric.buildActivity(ArticleListActivity::class.java).setup()
        val activity = controller.get()
        // The update-time string formatted with an empty argument yields the prefix that marks the
        // update-time label.
        val updated = activity.getString(R.string.latest_update_time, "")
        assertTrue(waitFor(activity) { it.any { t -> t.contains("Harbour bridge") } })
        // Before any refresh the update-time label is not shown.
        assertTrue(texts(activity.window.decorView).none { it.startsWith(updated) })
        controller.pause()
        // Meanwhile the backend's front page article gets a new title.
        val changed = tmp.newFolder("content").also { File("stubs/backend/content").copyRecursively(it) }
        File(changed, "articles/10001.json").let { it.writeText(it.readText().replace("Harbour bridge reopens", "Harbour bridge opens again")) }
        val changedServer = BackendServer(changed, 0).start()
        // Switching the URL while paused sends the refresh on resume to the changed server; the
        // original server keeps running until tearDown.
        SecureDnsHttpClient.localBackendUrl = changedServer.baseUrl

        // Because activityutils is instrumented, SyncTimer reads this clock, so advancing it by
        // five minutes is what makes a sync due on resume.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5))
        controller.resume()

        assertTrue(waitFor(activity) { it.any { t -> t.startsWith(updated) } && it.any { t -> t.contains("Harbour bridge opens again") } })
        // Only this extra server is stopped here; tearDown stops the original one.
        changedServer.stop()
    }

    @Test
    fun backFromAnArticleGivesTheToolbarItsDrawerButtonAndTheListsTitle() {
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        assertTrue(waitFor(activity) { it.any { t -> t.contains("Harbour bridge") } })
        val toolbar = activity.mainContentBinding!!.toolbar
        // single() fails if the toolbar holds zero ImageButtons or more than one.
        fun toolbarButton() = (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single()

        // Opens article 10001; the action bar title "News" shows that the article screen is in
        // place.
        activity.handleArticleSelected("10001", null)
        assertTrue(waitFor(activity) { activity.supportActionBar?.title == "News" })
        assertFalse(toolbar.navigationIcon is DrawerArrowDrawable) // the back arrow
        // On the article screen the toolbar button is the back arrow, so this click goes back to
        // the list.
        toolbarButton().performClick()

        assertTrue(waitFor(activity) { activity.getMainFragment() is ArticleListFragment })
        assertNull(activity.supportActionBar?.title) // the front page's: none
        assertTrue(toolbar.navigationIcon is DrawerArrowDrawable)
        toolbarButton().performClick()
        val drawer = activity.getBinding()!!.drawerLayout
        // The drawer slides open frame by frame as it is drawn (Robolectric draws nothing by itself).
        repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); drawer.computeScroll() }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
    }

    @Test
    fun drawerSectionReplacesTheListWithItsArticles() {
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        val menu = activity.findViewById<NavigationView>(R.id.navigation).menu
        // The drawer menu fills in asynchronously, so the wait covers both the list and the menu.
        assertTrue(waitFor(activity) { it.any { t -> t.contains("Harbour bridge") } && menu.size() > 0 })

        // first throws if no menu item is titled "Culture".
        val culture = (0 until menu.size()).map { menu.getItem(it) }.first { it.title == "Culture" }
        menu.performIdentifierAction(culture.itemId, 0)

        // The section's article is shown and the front page article is gone, so the list was
        // replaced rather than extended.
        assertTrue(waitFor(activity) { it.any { t -> t.contains("restoring old pianos") } && it.none { t -> t.contains("Harbour bridge") } })
        assertEquals("Culture", activity.supportActionBar?.title)
    }

    @Test
    fun initialSyncKeepsTheJobAdsForTheSectionLists() {
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        assertTrue(waitFor(activity) { it.any { t -> t.contains("Harbour bridge") } })
        // With the server stopped, the fetch below can succeed only from data the initial sync
        // stored.
        server.stop()

        // LoadStrategy.OFFLINE reads the stored job ads; both the titles and their order are
        // checked.
        val jobAds = runBlocking { activity.getArticleListViewModelOf().bffService.fetchJobAds(LoadStrategy.OFFLINE) }.value
        assertEquals(listOf("Night editor wanted", "Apprentice photographer"), jobAds?.map { it.title })
    }
}
