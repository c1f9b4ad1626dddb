/*
 * Room access to per-article reading-list flags that carry an expiry time.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.ArticleInReadingListEntity

@Dao
interface ArticleInReadingListDao : ExpirableDao {
    /**
     * Returns a nullable Boolean, so an article with no stored flag gives null rather than false.
     */
    @Query("SELECT isInReadingList FROM articleInReadingListEntity WHERE articleId IS (:id)")
    fun isInReadingList(id: String): Boolean?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertItems(vararg items: ArticleInReadingListEntity)

    @Query("DELETE FROM articleInReadingListEntity WHERE expirationTime < :expirationTime")
    override fun deleteExpired(expirationTime: Long)
}
