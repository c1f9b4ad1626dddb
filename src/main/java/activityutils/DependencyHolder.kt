/*
 * Gets the singleton AuthManagerApi from the Hilt graph through an entry point, for classes that
 * Hilt does not inject. The lookup runs once in init, so the application's Hilt component must
 * already exist when this is constructed.
 */
package activityutils

import android.content.Context
import auth2.AuthManagerApi
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class DependencyHolder(applicationContext: Context) {

    val component: AuthManagerApi

    init {
        val entryPoint = EntryPointAccessors.fromApplication(
            applicationContext,
            DependencyEntryPoint::class.java
        )
        component = entryPoint.component
    }


    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DependencyEntryPoint {
        val component: AuthManagerApi
    }
}
