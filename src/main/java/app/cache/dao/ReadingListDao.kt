/*
 * Room data access for the cached reading list: save overwrites any conflicting row, get reads
 * only the row whose readingListId is 0, and deleteExpired drops rows below the cutoff.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.ReadingListEntity

@Dao
interface ReadingListDao : ExpirableDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(readingListEntity: ReadingListEntity)

    @Query("SELECT * FROM ReadingListEntity WHERE readingListId IS (0)")
    fun get(): ReadingListEntity?

    @Query("DELETE FROM ReadingListEntity WHERE expirationTime < :expirationTime")
    override fun deleteExpired(expirationTime: Long)
}
