package application

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
open class BaseApplication : Hilt_BaseApplication()
