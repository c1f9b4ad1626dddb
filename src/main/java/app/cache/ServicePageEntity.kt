package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import no.energiwatch.R
import java.util.concurrent.TimeUnit

/**
 * Each construction without expirationTime reads the resource again; e.g. 1 day adds 86,400,000 ms
 * to now.
 */
@Entity
data class ServicePageEntity(
        @PrimaryKey val servicePageId: String,
        val servicePageJson: String,
        val expirationTime: Long = System.currentTimeMillis() + TimeUnit.DAYS
                .toMillis(JpApplication.instance.resources?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong()
                // If resources is not found for some reason we'll use 0 as maxStaleAgeDays.
                        ?: 0)
)
