/*
 * Uses RunningApp to sign a reader in through the app's own login flow, then exercises the reading
 * list. The tests save an article from its screen, open the list from bottom navigation, swipe a
 * row away and clear the rest from the footer's sheet. Each step is checked against the server's
 * account store as well as the adapter. Each test runs inside use, so close stops the server and
 * rethrows the first uncaught background exception.
 */
package dk.jp.android.features.articleReadingList

import android.view.View
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import backend.UserGrant
import dk.jp.android.RunningApp
import dk.jp.android.utils.JPBottomSheetDialogFragment
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadingListFragmentTest {
    @Test
    fun bottomNavigationOpensTheReadingListWithTheArticleSavedFromItsScreen() = RunningApp().use { app ->
        app.server.grantAccess("reader", UserGrant(hasReadingListAccess = true))
        // onLoginRequested starts the login activity that completeLogin waits for and answers.
        app.activity.onLoginRequested()
        app.completeLogin()
        app.waitFor("reading list access") { app.activity.authManager.getUserAccessDataFlow().value.hasReadingListAccess }

        // The article screen's save row, as a reader taps it.
        app.activity.handleArticleSelected("10002", null)
        // Any null along the chain counts as 0 rows, so the wait continues until the adapter has
        // content.
        app.waitFor("article") { app.activity.getMainFragment()?.view?.findViewById<RecyclerView>(R.id.rw_article_content)?.adapter?.itemCount ?: 0 > 0 }
        val content = app.activity.getMainFragment()!!.requireView().findViewById<RecyclerView>(R.id.rw_article_content)
        // Scrolls each position into view in turn, waits for its holder and yields the first row
        // that has the reading-list control; firstNotNullOf throws if no row has one.
        val save = (0 until content.adapter!!.itemCount).firstNotNullOf { position ->
            content.scrollToPosition(position)
            app.waitFor("row $position") { content.findViewHolderForAdapterPosition(position) != null }
            content.findViewHolderForAdapterPosition(position)!!.itemView.takeIf { it.findViewById<View>(R.id.tv_reading_list_control) != null }
        }
        save.performClick()
        // The server's reading list for "reader" is keyed by article id; the wait ends once it
        // holds exactly 10002.
        app.waitFor("saved") { app.server.accounts.readingLists["reader"]?.keys == setOf(10002) }

        // Setting selectedItemId triggers the same selection handling as a tap on the bottom item.
        app.activity.getBinding()!!.navigationBottom.selectedItemId = R.id.navigation_bottom_reading_list
        app.waitFor("reading list screen") { app.activity.getMainFragment() is ReadingListFragment }
        val list = app.activity.getMainFragment()!!.requireView().findViewById<RecyclerView>(R.id.rec_reading_list)
        // Two rows: the one saved article plus the footer.
        app.waitFor("the saved article and the footer") { list.adapter?.itemCount == 2 }
        assertEquals(app.activity.getString(R.string.navigation_bottom_reading_list), app.activity.supportActionBar?.title)
    }

    @Test
    fun listShowsTheSavedArticlesASwipeRemovesOneAndClearAllTheRest() = RunningApp().use { app ->
        app.server.grantAccess("reader", UserGrant(hasReadingListAccess = true))
        // Seeded before login so the list's first sync finds both articles.
        app.server.accounts.readingLists["reader"] = linkedMapOf(10001 to 1L, 10002 to 2L)
        app.activity.onLoginRequested()
        app.completeLogin()
        // The list syncs only once the access answer that follows the login has arrived.
        app.waitFor("reading list access") { app.activity.authManager.getUserAccessDataFlow().value.hasReadingListAccess }

        val list = app.show(ReadingListFragment.newInstance("Reading list")).requireView().findViewById<RecyclerView>(R.id.rec_reading_list)
        // Three rows are two articles plus the footer; the holder at position 0 must also exist so
        // it can be swiped.
        app.waitFor("two saved articles and the footer") { list.adapter?.itemCount == 3 && list.findViewHolderForAdapterPosition(0) != null }

        // The swipe as ItemTouchHelper reports it to the screen's callback once a row is swiped away to the left.
        val helper = (0 until list.itemDecorationCount).map { list.getItemDecorationAt(it) }.filterIsInstance<ItemTouchHelper>().single()
        // ItemTouchHelper keeps its callback in the private field mCallback, read here by
        // reflection; calling onSwiped directly skips the touch gesture.
        val callback = ItemTouchHelper::class.java.getDeclaredField("mCallback").apply { isAccessible = true }.get(helper) as ItemTouchHelper.Callback
        callback.onSwiped(list.findViewHolderForAdapterPosition(0)!!, ItemTouchHelper.LEFT)

        app.waitFor("one article left") { list.adapter?.itemCount == 2 }
        assertEquals(setOf(10001), app.server.accounts.readingLists["reader"]?.keys) // the newest (10002) was on top

        // The footer's button asks in a sheet; its call to action clears the rest.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.article_reading_list_clear_reading_list_button).performClick()
        // single() fails unless exactly one bottom sheet is showing.
        val clear = app.activity.supportFragmentManager.fragments.filterIsInstance<JPBottomSheetDialogFragment>().single()
            .requireView().findViewById<View>(R.id.button_call_to_action)
        // The button gets its listener only once the sheet's content is bound, so clicking earlier
        // would do nothing.
        app.waitFor("the sheet's content") { clear.hasOnClickListeners() }
        clear.performClick()
        // Both the server's list and the adapter must be empty; the footer is gone as well.
        app.waitFor("list cleared") { app.server.accounts.readingLists["reader"]!!.isEmpty() && list.adapter?.itemCount == 0 }
    }
}
