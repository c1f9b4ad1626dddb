/*
 * Room row caching an article's JSON under its id, with optional lastModified text and an expiry
 * timestamp.
 */
package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import no.energiwatch.R
import java.util.concurrent.TimeUnit

/**
 * Default expirationTime is computed at construction: a resource value of 2 days gives now plus
 * 172,800,000 ms, and missing resources give exactly now.
 */
@Entity
data class ArticleEntity(
        @PrimaryKey val articleId: String,
        val articleJson: String,
        val lastModified: String? = null,
        val expirationTime: Long = System.currentTimeMillis() + TimeUnit.DAYS
                .toMillis(JpApplication.instance.resources?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong()
                // If resources is not found for some reason we'll use 0 as maxStaleAgeDays.
                        ?: 0)
)
