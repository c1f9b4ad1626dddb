package application

import android.app.Application
import consent.ConsentManagement
import dagger.hilt.android.HiltAndroidApp
import javax.inject.Inject

@HiltAndroidApp(Application::class)
open class BaseApplication : Hilt_BaseApplication() {
    /**
     * Injected in onCreate by Hilt, which injects the fields of the annotated application class only.
     */
    @Inject
    lateinit var abstractConsentManagement: ConsentManagement

    // Returns the consent management if it has been set, otherwise null
    val consentManagementOrNull: ConsentManagement?
        get() =
            try {
                // The isInitialized check avoids UninitializedPropertyAccessException; any other
                // exception also yields null.
                if (this::abstractConsentManagement.isInitialized) abstractConsentManagement else null
            } catch (ignore: Exception) {
                null
            }
}
