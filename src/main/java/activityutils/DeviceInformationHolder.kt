/*
 * Fetches the singleton ApplicationFunctions binding from the Hilt graph through an entry point,
 * for classes that are not injected themselves; the Hilt application component must already exist
 * when this is constructed.
 */
package activityutils

import android.content.Context
import auth2.ApplicationFunctions
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

class DeviceInformationHolder(applicationContext: Context) {

    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface DeviceInformationComponent {
        fun getDeviceInformation(): ApplicationFunctions
    }

    val deviceInformation =
        EntryPointAccessors
            .fromApplication(applicationContext, DeviceInformationComponent::class.java)
            .getDeviceInformation()
}
