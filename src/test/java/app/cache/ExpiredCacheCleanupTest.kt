/*
 * Checks deleteExpired on each cache DAO against an in-memory Room database. Rows stamped before
 * the cutoff are removed and later ones remain.
 */
package app.cache

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import dk.jp.android.features.roomStorage.JPRoomDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExpiredCacheCleanupTest {
    @Test
    fun expiredRowsAreDeletedAndFreshOnesStay() {
        // Allowing main-thread queries lets the test thread call the DAOs directly, and nothing
        // outlives db.close.
        val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), JPRoomDatabase::class.java)
            .allowMainThreadQueries().build()
        val now = System.currentTimeMillis()
        // Row 1 is 1000 ms before the cutoff and row 2 one minute after it. Row 2 also carries the
        // lastModified value x that is checked below.
        db.articleDao().insertArticles(ArticleEntity("1", "{}", null, now - 1000), ArticleEntity("2", "{}", "x", now + 60_000))
        db.frontpageDao().insertFrontpages(FrontpageEntity("old", "{}", now - 1), FrontpageEntity("new", "{}", now + 60_000))
        // Stamped just 1 ms before the cutoff, so the comparison must be strict enough to delete
        // it.
        db.servicePageDao().insert(ServicePageEntity("s", "{}", now - 1))

        // Every DAO gets the same cutoff. The job ads and reading list tables are empty, so for
        // them the call only has to succeed.
        listOf(db.articleDao(), db.frontpageDao(), db.jobAdsDao(), db.readingListDao(), db.servicePageDao())
            .forEach { it.deleteExpired(now) }

        assertEquals(setOf("2"), db.articleDao().findByIds(setOf("1", "2")).keys)
        assertEquals("x", db.articleDao().findLastModifiedByIds(setOf("2"))["2"]?.lastModified)
        assertEquals(setOf("new"), db.frontpageDao().findByIds(setOf("old", "new")).keys)
        assertEquals(0, db.servicePageDao().getByIds(setOf("s")).size)
        db.close()
    }
}
