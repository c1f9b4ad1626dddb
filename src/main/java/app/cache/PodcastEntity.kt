package app.cache

/**
 * Has no expirationTime; description is the only field allowed to be null.
 */
data class PodcastEntity(
        val episodeId: Int,
        val title: String,
        val description: String?,
        val showId: Int,
        val playbackUrl: String,
        val imageUrl: String,
        val duration: Long,
        val position: Long
)
