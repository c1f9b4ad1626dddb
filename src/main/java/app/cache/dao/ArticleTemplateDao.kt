/*
 * Caches one article template. get reads only the row whose articleTemplateId is 0 and returns
 * null when it is absent; inserting replaces on conflict.
 */
package app.cache.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.cache.ArticleTemplateEntity

@Dao
interface ArticleTemplateDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTemplates(vararg items: ArticleTemplateEntity)

    @Query("SELECT * FROM ArticleTemplateEntity WHERE articleTemplateId IS (0)")
    fun get(): ArticleTemplateEntity?
}
