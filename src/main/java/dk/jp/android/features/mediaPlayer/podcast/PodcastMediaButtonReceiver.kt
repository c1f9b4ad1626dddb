/*
 * Handles media-button broadcasts by forwarding key presses to the activity behind the context,
 * but only while its podcast fragment is shown. Only ACTION_MEDIA_BUTTON intents that carry a
 * KeyEvent are read. Any null or mismatch at any step ends handling silently, and the base
 * receiver's onReceive is never called. Play, pause, stop, rewind and fast forward map to the
 * activity's matching podcast calls, and every other key code is ignored.
 */
package dk.jp.android.features.mediaPlayer.podcast

import activityutils.activityOrNull
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.KeyEvent
import androidx.media.session.MediaButtonReceiver

class PodcastMediaButtonReceiver : MediaButtonReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (context != null) {
            // If the context yields no activity, nothing is done.
            val activity = context.activityOrNull
            if (activity != null) {
                if (intent != null) {
                    if (intent.action == Intent.ACTION_MEDIA_BUTTON) {
                        // The typed getParcelableExtra exists from API 33 (TIRAMISU), and older
                        // versions use the deprecated untyped call. A missing key event returns at
                        // once.
                        val event = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT, KeyEvent::class.java)
                        } else {
                            @Suppress("DEPRECATION")
                            intent.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
                        } ?: return

                        // While the podcast fragment is not shown, every key is dropped.
                        if (activity.isPodcastFragmentShown()) {
                            // Only the down event dispatches, so one full key press acts
                            // once.
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                when (event.keyCode) {
                                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                                        activity.resumePodcastEpisode()
                                    }
                                    KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                                        activity.pausePodcastEpisode()
                                    }
                                    KeyEvent.KEYCODE_MEDIA_STOP -> {
                                        activity.stopPodcastEpisode()
                                    }
                                    KeyEvent.KEYCODE_MEDIA_REWIND -> {
                                        activity.rewindPodcastEpisode()
                                    }
                                    KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                                        activity.fastForwardPodcastEpisode()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
