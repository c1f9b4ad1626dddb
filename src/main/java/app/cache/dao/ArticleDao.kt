/*
 * Room access to cached articles. Insert replaces conflicting rows, and deleteExpired drops rows
 * whose expirationTime is before the given time. Both lookups return maps keyed by articleId
 * through the articleIdKey alias, and ids with no row are absent from the map.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.ArticleEntity
import app.cache.ArticleLastModifiedEntity

@Dao
interface ArticleDao : ExpirableDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertArticles(vararg articleEntities: ArticleEntity)

    @Query("DELETE FROM articleEntity WHERE expirationTime < :expirationTime")
    override fun deleteExpired(expirationTime: Long)

    @Query("SELECT articleId as articleIdKey, * FROM articleEntity WHERE articleId IN (:articleIds)")
    fun findByIds(articleIds: Set<String>): Map<String, ArticleEntity>

    @Query("SELECT articleId as articleIdKey, articleId, lastModified FROM articleEntity WHERE articleId IN (:articleIds)")
    fun findLastModifiedByIds(articleIds: Set<String>): Map<String, ArticleLastModifiedEntity>
}
