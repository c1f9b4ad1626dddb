package dk.jp.android.features.mediaPlayer.podcast.podcastListsMenu

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.mediaPlayer.podcast.podcastList.PodcastListFragment
import dk.jp.common.SecureDnsHttpClient
import java.io.File
import java.time.Duration
import no.energiwatch.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The drawer's podcasts: a show, directly or as a card of the podcast menu, opens its episode list from the podcast host. */
@RunWith(RobolectricTestRunner::class)
class PodcastBrowseTest {
    private val server = BackendServer(File("stubs/backend/content"), 0).start()

    @After
    fun tearDown() {
        SecureDnsHttpClient.localBackendUrl = null
        server.stop()
    }

    /** Runs the main looper until [get] gives a value that is [done], or 20 s pass; the last value. */
    private fun <T> idleUntil(get: () -> T?, done: (T) -> Boolean): T? {
        val end = System.currentTimeMillis() + 20_000
        var value = get()
        while ((value == null || !done(value)) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
            value = get()
        }
        return value
    }

    private fun ArticleListActivity.rows(): RecyclerView? =
        getMainFragment()?.view?.findViewById<RecyclerView>(R.id.rw_podcast)?.takeIf { it.childCount > 0 }

    @Test
    fun showCardOpensItsEpisodes() {
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        val show = SectionsItem(null, "podcast_show", "Morning Notes", "https://widget.spreaker.com/player?show_id=5001")
        activity.onPodcastMenuItemSelected(SectionsItem(listOf(show), "podcast_menuitem", "Podcasts", ""))

        val card = idleUntil({ activity.rows()?.takeIf { activity.getMainFragment() is PodcastListsMenuFragment }?.getChildAt(0) }) {
            it.findViewById<TextView>(R.id.tv_show).text == "Morning Notes"
        }!!
        assertEquals("Morning Notes", card.findViewById<TextView>(R.id.tv_show).text)
        card.performClick()

        assertEpisodesShown(activity)
    }

    /** A podcast menu with a single show: the drawer opens that show's episodes at once. */
    @Test
    fun drawerShowOpensItsEpisodes() {
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        activity.onPodcastShowSelected(SectionsItem(null, "podcast_show", "Morning Notes", "https://widget.spreaker.com/player?show_id=5001"))
        assertEpisodesShown(activity)
    }

    private fun assertEpisodesShown(activity: ArticleListActivity) {
        val expected = listOf("Songbirds and their winter routes", "A bridge, a bike lane and a busy week")
        val titles = idleUntil({
            activity.rows()?.takeIf { activity.getMainFragment() is PodcastListFragment }?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
            }
        }) { it == expected }
        assertEquals(expected, titles)
    }
}
