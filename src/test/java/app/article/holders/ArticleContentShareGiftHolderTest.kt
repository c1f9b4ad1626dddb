/*
 * End-to-end Robolectric test of article gifting. A reader with gift access signs in against the
 * backend stub, opens a locked article, opens the gift sheet and copies a link. The single gift
 * the server recorded must then match that article and the copied token.
 */
package app.article.holders

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.UserGrant
import dk.jp.android.RunningApp
import dk.jp.android.utils.JPBottomSheetDialogFragment
import no.energiwatch.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArticleContentShareGiftHolderTest {
    @Test
    fun giftSheetShowsTheGiftsGivenAndCopiesANewGiftLink() = RunningApp().use { app ->
        val activity = app.activity
        // The grant is registered on the stub server before the login takes place.
        app.server.grantAccess("reader", UserGrant(hasAccess = true, hasGiftAccess = true))
        activity.onLoginRequested()
        app.completeLogin()
        activity.handleArticleSelected("10004", null) // a locked article: it can be given away

        // The gift button sits in a recycled list and may not be bound yet. Each poll scrolls one
        // position further, wrapping at the item count, until the button is shown.
        var position = 0
        app.waitFor("gift button") {
            activity.findViewById<RecyclerView>(R.id.rw_article_content)?.let { it.scrollToPosition(position++ % it.adapter!!.itemCount) }
            activity.findViewById<View>(R.id.gift_button)?.isShown == true
        }
        activity.findViewById<View>(R.id.gift_button).performClick()
        // Looks the sheet up again on each call. It yields null while there is no bottom sheet or
        // more than one.
        fun sheet() = activity.supportFragmentManager.fragments.filterIsInstance<JPBottomSheetDialogFragment>().singleOrNull()?.dialog
            ?.findViewById<View>(R.id.bottom_sheet_dialog_content_gift)
        // The expected text comes from the same format string, with 0 given out of 10, so the
        // check follows the resource's wording.
        val given = activity.getString(R.string.bottom_sheet_dialog_fragment_article_gift_description_extra, 0, 10) // none of 10 given yet
        app.waitFor("gift statistics") { sheet()?.findViewById<TextView>(R.id.tv_description)?.text?.contains(given) == true }

        sheet()!!.findViewById<View>(R.id.button_clip_board).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        app.waitFor("gift link copied") { clipboard.primaryClip != null }
        // The server must hold exactly one gift for the reader, the one the copy created.
        val gift = app.server.accounts.gifts["reader"]!!.single()
        assertEquals(10004, gift.articleId)
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.toString().endsWith("giftToken=" + gift.token))
    }
}
