/*
 * Menu cache of one row, read back by menuId 0. It has no deleteExpired, so only a new insert
 * replaces it.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.MenuEntity

@Dao
interface MenuDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(menuEntity: MenuEntity)

    @Query("SELECT * FROM MenuEntity WHERE menuId IS (0)")
    fun get(): MenuEntity?
}
