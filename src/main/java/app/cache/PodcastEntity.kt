/*
 * Room row per podcast episode keyed by episodeId, holding show, URLs, duration and position,
 * without expiry.
 */
package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class PodcastEntity(
        @PrimaryKey val episodeId: Int,
        val title: String,
        val description: String?,
        val showId: Int,
        val playbackUrl: String,
        val imageUrl: String,
        val duration: Long,
        val position: Long
)
