/*
 * Runs the service's expiry deletion over five DAOs of the Room database one after another. It
 * then resumes the continuation with that database.
 */
package app.network.bff

import dk.jp.android.features.roomStorage.JPRoomDatabase
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

class DeleteExpiredContinuation(private val service: BFFService,private val continuation: CancellableContinuation<JPRoomDatabase>) {

    suspend fun invokeSuspend(){
        val db: JPRoomDatabase = service.database

        listOf(
            db.articleDao(),
            db.frontpageDao(),
            db.jobAdsDao(),
            db.readingListDao(),
            db.servicePageDao(),
        ).forEach { dao ->
            service.deleteExpiredBefore(dao)
        }

        // Hands the database back only after every listed DAO has been processed.
        continuation.resume(db)
    }

}
