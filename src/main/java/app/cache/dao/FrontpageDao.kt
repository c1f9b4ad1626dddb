/*
 * Room access to cached front pages that carry an expiry time.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.FrontpageEntity

@Dao
interface FrontpageDao : ExpirableDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFrontpages(vararg frontpageEntities: FrontpageEntity)

    @Query("DELETE FROM frontpageEntity WHERE expirationTime < :expirationTime")
    override fun deleteExpired(expirationTime: Long)

    /**
     * The frontpageIdKey alias supplies the map keys, so each found page is keyed by its
     * frontpageId; unknown ids are left out of the map.
     */
    @Query("SELECT frontpageId as frontpageIdKey, * FROM frontpageEntity WHERE frontpageId IN (:frontpageIds)")
    fun findByIds(frontpageIds: Set<String>): Map<String, FrontpageEntity>
}
