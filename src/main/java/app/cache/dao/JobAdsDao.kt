/*
 * Holds the job ads as one cached row. get reads the row with jobAdsId 0 or returns null, and
 * deleteExpired removes it once its expirationTime is before the given time.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.JobAdsEntity

@Dao
interface JobAdsDao : ExpirableDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertJobAds(jobAdsEntity: JobAdsEntity)

    @Query("DELETE FROM JobAdsEntity WHERE expirationTime < :expirationTime")
    override fun deleteExpired(expirationTime: Long)

    @Query("SELECT * FROM JobAdsEntity WHERE jobAdsId IS (0)")
    fun get(): JobAdsEntity?
}
