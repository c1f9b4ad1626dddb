/*
 * Stores podcast episodes by episodeId together with a playback position. setPlaybackPositionMs
 * only updates an existing row, so an episode must be saved before its position can be kept, and
 * both reads return null when no row matches.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.PodcastEntity

@Dao
interface PodcastDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(podcastEntity: PodcastEntity)

    @Query("SELECT * FROM PodcastEntity WHERE episodeId = :episodeId")
    fun getPodcast(episodeId: Int): PodcastEntity?

    @Query("SELECT position FROM PodcastEntity WHERE episodeId = :episodeId")
    fun getPlaybackPositionMs(episodeId: Int): Long?

    @Query("UPDATE PodcastEntity SET position = :position WHERE episodeId = :episodeId")
    fun setPlaybackPositionMs(episodeId: Int, position: Long)
}
