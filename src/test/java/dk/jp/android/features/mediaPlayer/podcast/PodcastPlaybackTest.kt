package dk.jp.android.features.mediaPlayer.podcast

import android.content.Intent
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import dk.jp.android.RunningApp
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.android.features.roomStorage.JPRoomDatabase
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import no.energiwatch.R
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Episodes started from the main screen play in the bound service, against the stand-in's 240 s of audio. */
@RunWith(RobolectricTestRunner::class)
class PodcastPlaybackTest {
    @Before
    fun bindRealServices() {
        // Robolectric creates and binds the manifest's service as the system would.
        System.setProperty("robolectric.bindRealServices", "true")
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.bindRealServices")
    }

    private fun RunningApp.episode() =
        PodcastEpisode(7001, "Songbirds and their winter routes", null, null, 5001, "${server.baseUrl}/v2/episodes/7001/play", "", null, 240_000L)

    /**
     * Runs the main looper until [done]. The player runs on Robolectric's clock, which moves 10 ms only every tenth turn,
     * so a state the service reports is seen before playback goes on.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val main = shadowOf(Looper.getMainLooper())
        repeat(4000) {
            if (it % 10 == 0) main.idleFor(Duration.ofMillis(10)) else main.idle()
            if (done()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out: $what")
    }

    @Test
    fun miniPlayerPausesAndMediaButtonResumesFromTheKeptPosition() = RunningApp().use { app ->
        val activity = app.activity
        activity.startPodcastEpisode(app.episode())
        waitFor("playing") { activity.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        // The mini-player opens on PLAYING; while it shows the pause action, its state button pauses. Playback here
        // waits on the stream now and then, and while it buffers the button shows play.
        val button = { activity.findViewById<ImageView>(R.id.iv_podcast_state) }
        waitFor("mini-player") { button()?.drawable?.let { shadowOf(it).createdFromResId } == R.drawable.ic_podcast_pause }
        // The mini-player sits below the list, which keeps most of the screen.
        assertTrue(activity.findViewById<View>(R.id.fragment_container).height > activity.findViewById<View>(R.id.mediaplayer_fragment_container).height)
        button().performClick()
        waitFor("paused") { activity.playbackState?.state == PlaybackStateCompat.STATE_PAUSED }
        // The service writes the position in the background once it has paused, so the test waits for the write.
        val dao = JPRoomDatabase.getInstance(activity).podcastDao()
        var kept = 0L
        waitFor("position kept") { kept = runBlocking(Dispatchers.IO) { dao.getPlaybackPositionMs(7001) } ?: 0L; kept > 0 }

        // The activity registers the media button receiver. The system hands a registered receiver the activity that
        // registered it; Robolectric hands its own context, so the press is delivered here as the system does.
        shadowOf(activity.application).registeredReceivers
            .single { it.broadcastReceiver is PodcastMediaButtonReceiver && it.context !== activity.application.baseContext }
            .broadcastReceiver.onReceive(
                activity,
                Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
            )
        waitFor("resumed") { activity.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        assertTrue(activity.podcastPosition!! >= kept)
        activity.stopPodcastEpisode()
    }

    @Test
    fun episodePlayedToItsEndStartsOverNextTime() = RunningApp().use { app ->
        val activity = app.activity
        activity.startPodcastEpisode(app.episode())
        val dao = JPRoomDatabase.getInstance(activity).podcastDao()
        waitFor("playing") { activity.playbackState?.state == PlaybackStateCompat.STATE_PLAYING }
        // Played to its end, the service is let go and the position kept is 0, so the next play starts over.
        waitFor("ended") { activity.playbackState == null && runBlocking(Dispatchers.IO) { dao.getPlaybackPositionMs(7001) } == 0L }
        assertFalse(activity.isPodcastFragmentShown())
    }
}
