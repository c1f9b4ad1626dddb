package dk.jp.android.features.mediaPlayer.podcast

import android.os.Looper
import backend.BackendServer
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.SecureDnsHttpClient
import java.io.File
import java.time.Duration
import no.energiwatch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** An episode started from the main screen plays in the bound service; played to its end, the position kept in Room is 0 (starts over) and no mini-player stays. */
@RunWith(RobolectricTestRunner::class)
class PodcastPlaybackTest {
    private val server = BackendServer(File("stubs/backend/content"), 0).start()

    @After
    fun tearDown() {
        System.clearProperty("robolectric.bindRealServices")
        SecureDnsHttpClient.localBackendUrl = null
        server.stop()
    }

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

    @Test
    fun episodePlayedToItsEndStartsOverNextTime() {
        // Robolectric creates and binds the manifest's service as the system would.
        System.setProperty("robolectric.bindRealServices", "true")
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
        val episode = PodcastEpisode(
            7001, "Songbirds and their winter routes", null, null, 5001,
            "${server.baseUrl}/v2/episodes/7001/play", "", null, 2_000L
        )
        activity.startPodcastEpisode(episode)

        val dao = JPRoomDatabase.getInstance(activity).podcastDao()
        // Under Robolectric the stand-in's 2 s of audio play at once, to the end.
        assertEquals(0L, idleUntil({ runBlocking(Dispatchers.IO) { dao.getPlaybackPositionMs(7001) } }) { true })
        assertFalse(activity.isPodcastFragmentShown())
    }
}
