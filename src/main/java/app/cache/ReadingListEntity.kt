package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import no.energiwatch.R
import java.util.concurrent.TimeUnit

/**
 * readingListId defaults to 0; expirationTime adds the resource day count, or zero days without
 * resources.
 */
@Entity
data class ReadingListEntity(
        val readingListJson: String?,
        val expirationTime: Long = System.currentTimeMillis() + TimeUnit.DAYS
                .toMillis(JpApplication.instance.resources?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong()
                // If resources is not found for some reason we'll use 0 as maxStaleAgeDays.
                        ?: 0),
        @PrimaryKey val readingListId: Int = 0
)
