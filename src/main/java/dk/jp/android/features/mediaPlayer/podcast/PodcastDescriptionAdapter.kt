/*
 * Describes what the podcast service is playing for the media session's queue. Metadata built from
 * the player and validated by the service fills the description. When validation returns null, the
 * service's fallback values are used instead. The private helpers choose between metadata keys and
 * attach an icon URI only when it parses.
 */
package dk.jp.android.features.mediaPlayer.podcast

import activityutils.nullIfBlank
import activityutils.parseUriOrNull
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator

class PodcastDescriptionAdapter(
    private val service: PodcastService,
    mediaSession: MediaSessionCompat
) : TimelineQueueNavigator(mediaSession) {
    override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {
        val meta = service.validateMetadata(service.buildMetadata(player))
        if (meta != null) {
            val resolvedIconUri = meta.resolveIconUri()

            val builder = MediaDescriptionCompat.Builder()
                .setIconBitmap(meta.getBitmap(MediaMetadataCompat.METADATA_KEY_ART))
                .withIconUri(resolvedIconUri)
                .setTitle(meta.resolveTitle())
                .setSubtitle(
                    meta.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)
                )
                .setMediaId(meta.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                .setMediaUri(meta.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)?.parseUriOrNull())
                .setExtras(null)

            return builder.build()
        }

        // In the fallback, a missing title or media ID becomes an empty string, while the bitmap,
        // subtitle and media URI may stay null.
        val builder = MediaDescriptionCompat.Builder()
            .setIconBitmap(service.fallbackArtwork.get())
            .withIconUri(service.fallbackArtUri.get()?.toString())
            .setTitle(service.fallbackTitle.get() ?: "")
            .setSubtitle(service.fallbackDescription.get())
            .setMediaId(service.fallbackMediaId.get() ?: "")
            .setMediaUri(service.fallbackMediaUri.get())
            .setExtras(null)

        return builder.build()
    }

    /**
     * ART_URI wins over DISPLAY_ICON_URI, and a blank value counts as missing, so ART_URI "  "
     * with DISPLAY_ICON_URI "a" yields "a".
     */
    private fun MediaMetadataCompat.resolveIconUri(): String? {
        return getString(MediaMetadataCompat.METADATA_KEY_ART_URI)?.nullIfBlank()
            ?: getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)?.nullIfBlank()
    }

    /**
     * TITLE is preferred unless it is blank; DISPLAY_TITLE is returned as it is, so the result may
     * itself be blank or null.
     */
    private fun MediaMetadataCompat.resolveTitle(): String? {
        return getString(MediaMetadataCompat.METADATA_KEY_TITLE)?.nullIfBlank()
            ?: getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
    }

    /**
     * The icon URI is set only when the string parses; a null or unparseable value returns the
     * builder unchanged so the chain continues.
     */
    private fun MediaDescriptionCompat.Builder.withIconUri(value: String?): MediaDescriptionCompat.Builder {
        return value?.parseUriOrNull()?.let {
            setIconUri(it)
        } ?: this
    }
}
