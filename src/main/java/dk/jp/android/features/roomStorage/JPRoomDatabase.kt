package dk.jp.android.features.roomStorage

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.cache.dao.ArticleDao
import app.cache.dao.ArticleInReadingListDao
import app.cache.dao.ArticleTemplateDao
import dao.FrontpageDao
import dao.JobAdsDao
import dao.MenuDao
import dao.PodcastDao
import dao.ReadingListDao
import dao.ServicePageDao

abstract class JPRoomDatabase : RoomDatabase() {
    abstract fun getWordDao(): ArticleDao
    abstract fun getTranslationDao(): ArticleTemplateDao
    abstract fun getCategoryDao(): ArticleInReadingListDao
    abstract fun getExampleDao(): FrontpageDao
    abstract fun getFavoriteDao(): JobAdsDao
    abstract fun getHistoryDao(): MenuDao
    abstract fun getSettingsDao(): PodcastDao
    abstract fun getTagDao(): ReadingListDao
    abstract fun getNoteDao(): ServicePageDao

    companion object {
        @Volatile
        private lateinit var INSTANCE: JPRoomDatabase

        fun getDatabase(context: Context): JPRoomDatabase {
            // Checking for an existing instance inside the lock ensures concurrent first calls
            // build only one database.
            return synchronized (lock = this) {
                getInstanceOrNull() ?: run {
                    // The application context is used so the database never holds on to an
                    // activity.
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
