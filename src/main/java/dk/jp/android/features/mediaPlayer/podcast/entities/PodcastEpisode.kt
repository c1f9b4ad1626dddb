package dk.jp.android.features.mediaPlayer.podcast.entities

import android.content.Context
import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Date

/**
 * A playable episode as built from the Spreaker entities; handed to PodcastService in an intent.
 */
@Parcelize
data class PodcastEpisode(
    val id: Int,
    val title: String,
    val description: String?,
    val date: Date?,
    val showId: Int,
    val playbackUrl: String,
    val imageUrl: String,
    val artwork: Bitmap?,
    val duration: Long,
) : Parcelable {
    companion object {
        /** Milliseconds as h:mm:ss, or m:ss under an hour. */
        fun formatDuration(context: Context, millis: Long): String {
            val seconds = millis / 1000
            val locale = context.resources.configuration.locales[0]
            return if (seconds >= 3600) {
                String.format(locale, "%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60)
            } else {
                String.format(locale, "%d:%02d", seconds / 60, seconds % 60)
            }
        }
    }
}
