package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import no.energiwatch.R
import java.util.concurrent.TimeUnit

/**
 * articleTemplateId defaults to 0, so instances built without it share one id; expirationTime uses
 * the configured days.
 */
@Entity
data class ArticleTemplateEntity(
        val articleTemplateJson: String,
        val expirationTime: Long = System.currentTimeMillis() + TimeUnit.DAYS
                .toMillis(JpApplication.instance.resources?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong()
                // If resources is not found for some reason we'll use 0 as maxStaleAgeDays.
                ?: 0),
        @PrimaryKey val articleTemplateId: Int = 0
)
