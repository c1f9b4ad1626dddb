/*
 * Plays and pauses an episode's audio, served by a local BackendServer, on a player from
 * ExoPlayerProvider.createPlayer, and waits for each state change with idleUntil before asserting
 * it. tearDown releases the player before it stops the server the player streams from.
 */
package media.player

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/** The podcast service's player: an episode's audio from the podcast host plays and pauses. */
@RunWith(RobolectricTestRunner::class)
class ExoPlayerProviderTest {
    private val server = BackendServer(File("stubs/backend/content")).start()
    private val player = ExoPlayerProvider.createPlayer(
        ApplicationProvider.getApplicationContext<Context>(), C.AUDIO_CONTENT_TYPE_SPEECH
    )

    @After
    fun tearDown() {
        player.release()
        server.stop()
    }

    /**
     * Each pass advances the Robolectric main looper by 10 ms and also sleeps 10 ms of real time,
     * because the audio arrives from the server's own threads. After 30 s of wall-clock time it
     * returns without failing, so the assertion that follows reports the timeout.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    @Test
    fun episodePlaysAndPauses() {
        player.setMediaItem(MediaItem.fromUri("${server.baseUrl}/v2/episodes/7001/play"))
        player.prepare()
        player.playWhenReady = true
        idleUntil { player.playbackState == Player.STATE_READY }

        assertEquals(Player.STATE_READY, player.playbackState)
        assertTrue(player.isPlaying)

        player.playWhenReady = false
        idleUntil { !player.isPlaying }
        assertFalse(player.isPlaying)
    }
}
