package readinglist

import app.readinglist.BFFReadingListRepository
import backend.UserGrant
import dk.jp.android.RunningApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReadingListRepositoryTest {
    @Test
    fun toggleAddsAndRemovesOnTheBackendListOnlyWithTheReadingListRight() = RunningApp().use { app ->
        val repository = ReadingListRepositoryHolder(app.activity).repository
        assertTrue(repository is BFFReadingListRepository) // as AppModule picks it (can_use_bff_for_reading_list)
        app.activity.onLoginRequested()
        app.completeLogin()
        // UserGrant starts with every right off, so this first toggle gives UNAUTHORIZED and no
        // action.
        assertEquals(ToggleResult.UNAUTHORIZED to null, app.call { repository.toggleArticleOnReadingList("10001") })

        app.server.grantAccess("reader", UserGrant(hasReadingListAccess = true))
        app.call { app.activity.authManager.refresh() }
        app.waitFor("reading-list right") { app.activity.authManager.getUserAccessDataFlow().value.hasReadingListAccess }
        assertEquals(ToggleResult.ADDED to ReadingListAction.ADD, app.call { repository.toggleArticleOnReadingList("10001") })
        assertEquals(setOf(10001), app.server.accounts.readingLists["reader"]?.keys)
        app.waitFor("list synced") { repository.readingListFlow.value.data?.readingListItems?.size == 1 }

        assertEquals(ToggleResult.REMOVED to ReadingListAction.REMOVE, app.call { repository.toggleArticleOnReadingList("10001") })
        assertEquals(emptySet<Int>(), app.server.accounts.readingLists["reader"]?.keys)
    }
}
