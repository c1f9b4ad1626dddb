package app.cache

import androidx.room.Entity
import androidx.room.PrimaryKey
import dk.jp.android.app.JpApplication
import no.energiwatch.R
import java.util.concurrent.TimeUnit

/**
 * jobAdsId defaults to 0; expirationTime is creation time plus the configured day count, in
 * milliseconds.
 */
@Entity
data class JobAdsEntity(
        val jobAdsJson: String,
        val expirationTime: Long = System.currentTimeMillis() + TimeUnit.DAYS
                .toMillis(JpApplication.instance.resources?.getInteger(R.integer.bff_room_database_expire_after_write_in_days)?.toLong()
                // If resources is not found for some reason we'll use 0 as maxStaleAgeDays.
                        ?: 0),
        @PrimaryKey val jobAdsId: Int = 0
)
