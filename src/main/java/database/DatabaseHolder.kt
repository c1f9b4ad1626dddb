/*
 * Fetches the JPRoomDatabase from Hilt's singleton component through an entry point, using the
 * application context passed to the constructor.
 */
package database

import android.content.Context
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import dk.jp.android.features.roomStorage.JPRoomDatabase

class DatabaseHolder(applicationContext: Context) {
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DatabaseFactory {
        fun create(): JPRoomDatabase
    }

    val database = EntryPointAccessors.fromApplication(applicationContext, DatabaseFactory::class.java).create()
}
