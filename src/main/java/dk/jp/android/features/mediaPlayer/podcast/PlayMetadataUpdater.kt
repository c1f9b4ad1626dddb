/*
 * Builds media-session metadata from a podcast episode and publishes it on the service's media
 * session. While the builder is filled, each value is also stored into a matching fallback holder
 * on the service. That happens synchronously, before update returns, whereas setMetadata runs
 * later in a coroutine on Dispatchers.Default. So the fallback holders hold the new episode before
 * the session does.
 */
package dk.jp.android.features.mediaPlayer.podcast

import android.support.v4.media.MediaMetadataCompat
import activityutils.parseUriOrNull
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds MediaMetadataCompat from the episode, caches its fields on the service,
 * and posts the actual metadata update on the Default dispatcher.
 */
class PlayMetadataUpdater(
    private val episode: PodcastEpisode,
    private val service: PodcastService
) {

    fun update(scope: CoroutineScope) {
        val metaBuilder = MediaMetadataCompat.Builder().apply {
            val title = episode.title
            service.fallbackTitle.set(title)
            putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)

            // The title goes into both TITLE and DISPLAY_TITLE, and only the TITLE value is
            // mirrored to a fallback.
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, episode.title)

            val description = episode.description
            service.fallbackDescription.set(description)
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, description)

            val mediaId = episode.id.toString()
            service.fallbackMediaId.set(mediaId)
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)

            val uriString = episode.playbackUrl
            // The fallback keeps the result of parseUriOrNull, while the metadata keeps the raw
            // URL string.
            service.fallbackMediaUri.set(uriString.parseUriOrNull())
            putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, uriString)

            // The ALBUM key carries the show id as text, not a show name.
            val subtitle = episode.showId.toString()
            service.fallbackSubtitle.set(subtitle)
            putString(MediaMetadataCompat.METADATA_KEY_ALBUM, subtitle)

            val displayUriString = episode.imageUrl
            service.fallbackArtUri.set(displayUriString.parseUriOrNull())
            putString(MediaMetadataCompat.METADATA_KEY_ART_URI, displayUriString)

            // The same image URL serves as both art URI and display icon URI.
            putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, episode.imageUrl)

            episode.artwork.let { bitmap ->
                service.fallbackArtwork.set(bitmap)
                putBitmap(MediaMetadataCompat.METADATA_KEY_ART, bitmap)
            }

            val duration = episode.duration
            service.fallbackDuration.set(duration)
            putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
        }.build()

        // This is fire-and-forget. The caller gets no signal when setMetadata has run, and the
        // work is cancelled if scope is.
        scope.launch(Dispatchers.Default) {
            service.mediaSession.setMetadata(metaBuilder)
        }
    }
}
