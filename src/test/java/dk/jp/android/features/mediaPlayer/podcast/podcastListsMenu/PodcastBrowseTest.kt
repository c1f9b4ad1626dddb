/*
 * Opens a podcast show in two ways from the article list activity and checks that its episode list
 * appears. rows() returns the main fragment's rw_podcast list only once it has children. Each wait
 * also checks the main fragment's type, since the menu screen and the episode list both use that
 * list id. waitForEpisodes reads each row's title and compares the titles, in order, with the two
 * expected episodes.
 */
package dk.jp.android.features.mediaPlayer.podcast.podcastListsMenu

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.jp.android.RunningApp
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.mediaPlayer.podcast.podcastList.PodcastListFragment
import no.energiwatch.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drawer's podcasts: a show, directly or as a card of the podcast menu, opens its episode list from the podcast host. */
@RunWith(RobolectricTestRunner::class)
class PodcastBrowseTest {
    private val show = SectionsItem(null, "podcast_show", "Morning Notes", "https://widget.spreaker.com/player?show_id=5001")

    private fun ArticleListActivity.rows(): RecyclerView? =
        getMainFragment()?.view?.findViewById<RecyclerView>(R.id.rw_podcast)?.takeIf { it.childCount > 0 }

    @Test
    fun showCardOpensItsEpisodes() = RunningApp().use { app ->
        val activity = app.activity
        // Wraps the single show in a podcast menu item, so the menu screen lists it as a card.
        activity.onPodcastMenuItemSelected(SectionsItem(listOf(show), "podcast_menuitem", "Podcasts", ""))
        fun card() = activity.rows()?.takeIf { activity.getMainFragment() is PodcastListsMenuFragment }?.getChildAt(0)
        app.waitFor("the show's card") { card()?.findViewById<TextView>(R.id.tv_show)?.text == "Morning Notes" }
        card()!!.performClick()
        waitForEpisodes(app)
    }

    /** A podcast menu with a single show: the drawer opens that show's episodes at once. */
    @Test
    fun drawerShowOpensItsEpisodes() = RunningApp().use { app ->
        app.activity.onPodcastShowSelected(show)
        waitForEpisodes(app)
    }

    private fun waitForEpisodes(app: RunningApp) {
        val expected = listOf("Songbirds and their winter routes", "A bridge, a bike lane and a busy week")
        app.waitFor("episodes $expected") {
            // Only rows laid out as children are read, so the comparison relies on both episodes
            // fitting on screen.
            app.activity.rows()?.takeIf { app.activity.getMainFragment() is PodcastListFragment }?.let { list ->
                (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tv_title).text.toString() }
            } == expected
        }
    }
}
