package dk.jp.android.features.articleView

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.article.holders.FactboxViewHolder
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.github.piasy.biv.view.BigImageView
import com.google.android.exoplayer2.ui.StyledPlayerView
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.imageView.ImageViewFragment
import dk.jp.android.features.mediaPlayer.video.VideoFragment
import dk.jp.common.NetworkConnectivityMonitor
import dk.jp.common.SecureDnsHttpClient
import java.io.File
import java.time.Duration
import no.energiwatch.R
import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Opens articles from the backend stand-in the way a tapped list row does. */
@RunWith(RobolectricTestRunner::class)
class ArticleViewFragmentTest {
    private val server = BackendServer(File("stubs/backend/content"), 0).start()
    private lateinit var activity: ArticleListActivity

    @Before
    fun setUp() {
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        // The database is process-wide: articles an earlier test cached name that test's server
        thread { JPRoomDatabase.getInstanceOrNull()?.clearAllTables() }.join()
        activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        // The monitor is process-wide and registered once; it is registered again with this test's application.
        NetworkConnectivityMonitor.unregister(activity.applicationContext)
        NetworkConnectivityMonitor.register(activity.applicationContext)
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork) }
    }

    @After
    fun tearDown() {
        SecureDnsHttpClient.localBackendUrl = null
        server.stop()
    }

    private fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
    }

    /** The article's list of content rows once it has been rendered. */
    private fun open(id: String): RecyclerView {
        activity.handleArticleSelected(id, null)
        waitFor {
            val fragment = activity.getMainFragment() as? ArticleViewFragment
            fragment?.articleId == id && (fragment.view?.findViewById<RecyclerView>(R.id.rw_article_content)?.adapter?.itemCount ?: 0) > 0
        }
        return activity.getMainFragment()!!.requireView().findViewById(R.id.rw_article_content)
    }

    private fun RecyclerView.types() = (0 until adapter!!.itemCount).map { adapter!!.getItemViewType(it) }

    /** The first row of the given view type, scrolled into view. */
    private fun RecyclerView.row(type: Int, position: Int = types().indexOf(type)): View {
        scrollToPosition(position)
        waitFor { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps the last link in the text the way a finger does (Robolectric lays text out so that only a link ending its paragraph is hit). */
    private fun TextView.tapLink() {
        val spanned = text as Spanned
        val offset = spanned.getSpanStart(spanned.getSpans(0, spanned.length, ClickableSpan::class.java).last()) + 1
        val line = layout.getLineForOffset(offset)
        val x = layout.getPrimaryHorizontal(offset).coerceAtMost(layout.getLineRight(line) - 1) + totalPaddingLeft
        val y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + totalPaddingTop
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach { dispatchTouchEvent(MotionEvent.obtain(0, 0, it, x, y, 0)) }
    }

    private fun View.texts(): List<String> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
        else listOfNotNull((this as? TextView)?.text?.toString())

    @Test
    fun articleShowsItsContentBlocks() {
        val content = open("10001")
        // header, top image, byline, text, factbox, inline image, share row, related articles
        assertTrue(content.types().toString(), content.types().containsAll(listOf(1, 13, 12, 2, 3, 9, 19, 7)))
        assertTrue(content.row(2).texts().any { it.contains("The harbour bridge opened to cars") })
        // the factbox opens on a tap and, once its transition is over, closes on the next
        val factbox = content.getChildViewHolder(content.row(3)) as FactboxViewHolder
        listOf(false, true).forEach { collapsed ->
            factbox.itemView.findViewById<View>(R.id.frame_block).performClick()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(collapsed, factbox.collapsed)
        }
    }

    @Test
    fun inTextLinksOpenOwnArticlesInTheAppAndOthersInTheBrowser() {
        val content = open("10003")
        val texts = content.types().withIndex().filter { it.value == 2 }.map { it.index }
        // "2022091://articles/10001" opens in the app; another site's link goes to the browser
        content.row(2, texts[1]).findViewById<TextView>(R.id.tv_text).tapLink()
        waitFor { (activity.getMainFragment() as ArticleViewFragment).articleId == "10001" }
        assertEquals("10001", (activity.getMainFragment() as ArticleViewFragment).articleId)
        val back = open("10003")
        back.row(2, texts[2]).findViewById<TextView>(R.id.tv_text).tapLink()
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://www.museum.example/hours", browser.dataString)
        // a link to the site's own article page opens that article in the app
        val own = open("10001")
        own.row(2, own.types().lastIndexOf(2)).findViewById<TextView>(R.id.tv_text).tapLink()
        waitFor { (activity.getMainFragment() as ArticleViewFragment).articleId == "10002" }
        assertEquals("10002", (activity.getMainFragment() as ArticleViewFragment).articleId)
    }

    @Test
    fun shareButtonSendsTheArticleLink() {
        val content = open("10002")
        content.row(19).findViewById<View>(R.id.share_button).performClick()
        var sent: Intent? = null
        waitFor { shadowOf(activity).nextStartedActivity?.also { sent = it } != null }
        assertEquals(Intent.ACTION_SEND, sent!!.action)
        assertEquals("https://www.example-newspaper.example/content/article/10002", sent!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tappingTheTopImageShowsItFullScreen() {
        val content = open("10002")
        content.row(13).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val viewer = activity.supportFragmentManager.findFragmentByTag("FULLSCREEN_DIALOG_FRAGMENT_TAG") as ImageViewFragment
        val picture = viewer.requireView().findViewById<BigImageView>(R.id.big_image_view)!!
        // The viewer decodes its picture once drawn, and the host never draws: each turn draws a frame, as a screen does.
        val root = viewer.dialog!!.window!!.decorView
        val frame = Canvas(Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888))
        waitFor { root.draw(frame); picture.ssiv?.isImageLoaded == true }
        assertTrue(picture.ssiv!!.isImageLoaded)
    }

    @Test
    fun tappingTheVideoPlaysItFullScreen() {
        val content = open("10003")
        (content.row(6).findViewById<View>(R.id.img_thumb).parent as View).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val video = activity.supportFragmentManager.fragments.filterIsInstance<VideoFragment>().single()
        val player = video.requireView().findViewById<StyledPlayerView>(R.id.video_player).player!!
        assertEquals("${server.baseUrl}/media/v10003.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun embeddedWebContentWaitsForConsent() {
        val frame = open("10003").row(8)
        waitFor { frame.findViewById<View>(R.id.constraintlayout_webview_consent)?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, frame.findViewById<View>(R.id.constraintlayout_webview_consent).visibility)
    }
}
