package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import no.energiwatch.R
import java.util.concurrent.TimeUnit

/**
 * The default expirationTime is computed per instance; without resources it equals the creation
 * time, adding zero days.
 */
@Entity
data class ArticleInReadingListEntity(
        @PrimaryKey val articleId: String,
        val isInReadingList: Boolean,
        val expirationTime: Long = System.currentTimeMillis() + TimeUnit.DAYS
                .toMillis(JpApplication.instance.resources?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong()
                // If resources is not found for some reason we'll use 0 as maxStaleAgeDays.
                ?: 0)
)
