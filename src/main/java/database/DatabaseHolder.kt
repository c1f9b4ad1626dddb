package database

import android.content.Context
import dagger.hilt.android.EntryPointAccessors
import dk.jp.android.features.roomStorage.JPRoomDatabase

class DatabaseHolder(applicationContext: Context) {
    interface DatabaseFactory {
        fun create(): JPRoomDatabase
    }

    /**
     * Resolved once per holder, in the constructor, from the Hilt application component.
     */
    val database = EntryPointAccessors.fromApplication(applicationContext, DatabaseFactory::class.java).create()
}
