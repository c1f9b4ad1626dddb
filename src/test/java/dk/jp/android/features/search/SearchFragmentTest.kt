/*
 * Exercises search through the activity's search field and the shared search view model. The first
 * test opens search from the bottom navigation and checks that each submitted query replaces the
 * hits and that a blank query leaves them as they are. The second copies the backend content
 * folder into a temporary one and adds 30 copies of one article so results exceed one page. It
 * then checks paging to the end and the empty-result message.
 */
package dk.jp.android.features.search

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dk.jp.android.RunningApp
import java.io.File
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchFragmentTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun bottomNavigationOpensTheSearchScreenWhoseFieldListsEachQuerysHits() = RunningApp().use { app ->
        val search = app.activity.mainContentBinding!!.search
        assertEquals(View.GONE, search.visibility) // the field is the search screen's own
        app.activity.getBinding()!!.navigationBottom.selectedItemId = R.id.navigation_bottom_search
        app.waitFor("search screen") { app.activity.getMainFragment() is SearchFragment && search.visibility == View.VISIBLE }

        val results = app.activity.searchViewModelRef.get()!!.getResults()
        // VIEW_NO_MORE is a marker row appended after the last page, not a hit, so it is dropped
        // before comparing.
        fun hits() = results.value.map { it.title }.filter { it != "VIEW_NO_MORE" }
        search.setQuery("ferry", true)
        app.waitFor("ferry's hit") { hits() == listOf("Harbour bridge reopens after repairs") }
        search.setQuery("harbour", true)
        app.waitFor("harbour's hits") { hits().size == 3 }
        // After a blank query is submitted and the looper idled, the previous three hits remain,
        // which shows blank input starts no new search.
        search.setQuery("  ", true)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, hits().size)
    }

    @Test
    fun searchPagesThroughNextUntilNoMoreAndReportsNoHits() {
        // The stand-in's articles plus 30 more copies of one, so its hits fill more than the first page of 30.
        val content = tmp.newFolder("content").also { File("stubs/backend/content").copyRecursively(it) }
        val article = File(content, "articles/10001.json").readText()
        // The copies get IDs 30000 to 30029. The harbour query then matches 3 + 30 = 33 articles,
        // which holds only if article 10001 itself matches.
        repeat(30) { File(content, "articles/${30000 + it}.json").writeText(article) }

        RunningApp(content).use { app ->
            val fragment = app.show(SearchFragment())
            val list = fragment.requireView().findViewById<RecyclerView>(R.id.rec_search_results)
            val viewModel = app.activity.searchViewModelRef.get()!!
            val search = app.activity.mainContentBinding!!.search

            search.setQuery("harbour", true)
            app.waitFor("first page") { list.adapter!!.itemCount == 30 }
            // Scrolling near the end asks for the page named in "next"; the last page ends with the no-more row.
            list.scrollToPosition(29)
            app.waitFor("second page") { viewModel.getResults().value.lastOrNull()?.title == "VIEW_NO_MORE" }
            assertEquals(33 + 1, list.adapter!!.itemCount) // the 33 articles that name the harbour, then the no-more row

            search.setQuery("zeppelin", true)
            val noHits = app.activity.getString(R.string.search_no_results_for, "zeppelin")
            app.waitFor("no hits") { fragment.requireView().findViewById<TextView>(R.id.tv_info).text.toString() == noHits }
            // The view model reports a search with no hits as the state string EMPTY.
            assertEquals("EMPTY", viewModel.getSearchState().value)
        }
    }
}
