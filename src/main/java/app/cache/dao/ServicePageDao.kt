/*
 * Room data access for cached service pages: insert replaces conflicting rows, getByIds returns
 * the pages it finds keyed by id through an aliased id column, and deleteExpired removes rows
 * whose expirationTime is below the cutoff.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.ServicePageEntity

@Dao
interface ServicePageDao : ExpirableDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg servicePageEntities: ServicePageEntity)

    @Query("SELECT servicePageId as servicePageIdKey, * FROM ServicePageEntity WHERE servicePageId IN (:servicePageIds)")
    fun getByIds(servicePageIds: Set<String>): Map<String, ServicePageEntity>

    @Query("DELETE FROM ServicePageEntity WHERE expirationTime < :expirationTime")
    override fun deleteExpired(expirationTime: Long)
}
