/*
 * Declares the Room database over nine cached entity tables and hands out one shared instance of
 * it. Callers get the database through getInstance, which builds it from the application context
 * on first use, and then reach each table through its DAO accessor. getInstanceOrNull lets code
 * check for an existing database without creating one.
 */
package dk.jp.android.features.roomStorage

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.cache.ArticleEntity
import app.cache.ArticleInReadingListEntity
import app.cache.ArticleTemplateEntity
import app.cache.FrontpageEntity
import app.cache.JobAdsEntity
import app.cache.MenuEntity
import app.cache.PodcastEntity
import app.cache.ReadingListEntity
import app.cache.ServicePageEntity
import app.cache.dao.ArticleDao
import app.cache.dao.ArticleInReadingListDao
import app.cache.dao.ArticleTemplateDao
import app.cache.dao.FrontpageDao
import app.cache.dao.JobAdsDao
import app.cache.dao.MenuDao
import app.cache.dao.PodcastDao
import app.cache.dao.ReadingListDao
import app.cache.dao.ServicePageDao

/**
 * Raising the version without a migration makes the builder below drop and recreate all tables, so
 * cached rows are lost on upgrade.
 */
@Database(
    entities = [ArticleEntity::class, ArticleInReadingListEntity::class, ArticleTemplateEntity::class, FrontpageEntity::class, JobAdsEntity::class,
        MenuEntity::class, PodcastEntity::class, ReadingListEntity::class, ServicePageEntity::class],
    version = 14
)
abstract class JPRoomDatabase : RoomDatabase() {
    abstract fun articleDao(): ArticleDao
    abstract fun articleTemplateDao(): ArticleTemplateDao
    abstract fun articleInReadingListDao(): ArticleInReadingListDao
    abstract fun frontpageDao(): FrontpageDao
    abstract fun jobAdsDao(): JobAdsDao
    abstract fun menuDao(): MenuDao
    abstract fun podcastDao(): PodcastDao
    abstract fun readingListDao(): ReadingListDao
    abstract fun servicePageDao(): ServicePageDao

    companion object {
        @Volatile
        private lateinit var INSTANCE: JPRoomDatabase

        fun getInstance(context: Context): JPRoomDatabase {
            // Locking on the companion makes the check and the build one step, so two threads
            // calling at once still get a single database. Using applicationContext keeps the
            // singleton from holding on to an activity.
            return synchronized (lock = this) {
                getInstanceOrNull() ?: run {
                    val instance = Room.databaseBuilder(context.applicationContext, JPRoomDatabase::class.java, "word_database")
                        .fallbackToDestructiveMigration()
                        .build()
                    INSTANCE = instance
                    instance
                }
            }
        }

        // Returns the shared database, or null while it has not been built yet.
        fun getInstanceOrNull(): JPRoomDatabase? {
            return if (::INSTANCE.isInitialized) INSTANCE else null
        }
    }
}
