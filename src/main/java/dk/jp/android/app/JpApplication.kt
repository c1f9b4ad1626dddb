package dk.jp.android.app

import android.content.Context
import android.net.TrafficStats
import activityutils.scaleAndSetLanguageContext
import application.BaseApplication
import com.appnexus.opensdk.XandrAd
import com.bumptech.glide.Glide
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import config.AppConfig
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import dk.jp.common.SecureDnsHttpClient
import sdkconfig.SdkConfigFactory
import sdksetup.SdkRegistry
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class JpApplication : BaseApplication() {
    override fun onCreate() {
        // FirebaseInitProvider has done this already where the host runs content providers first.
        FirebaseApp.initializeApp(this)

        // Set specific user properties in firebase
        Firebase.analytics.setUserProperty("app_language", "no")

        // The Firebase user property above is set before BaseApplication's onCreate runs.
        super.onCreate()

        NetworkConnectivityMonitor.register(applicationContext)

        // Skipped when abstractConsentManagement is still unassigned at this point; registration
        // is not retried later.
        consentManagementOrNull?.let { consentManagement -> registerActivityLifecycleCallbacks(consentManagement.lifecycleCallbacks) }

        SdkRegistry.register(
            SdkConfigFactory.create(
                applicationContext,
                SecureDnsHttpClient.httpClient(),
            ),
        )

        XandrAd.init(
            AppConfig.appNexus_memberId.toInt(),
            applicationContext,
            true,
            ::onXandrInitiated,
        ) // Initializing the AppNexus SDK

        // Tags only sockets opened from this thread from now on; earlier calls and other threads
        // stay untagged.
        @Suppress("MagicNumber")
        TrafficStats.setThreadStatsTag(10000)
    }

    override fun attachBaseContext(base: Context?) {
        // A null base stays null and is passed on unchanged.
        super.attachBaseContext(base?.scaleAndSetLanguageContext())
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    override fun onTerminate() {
        // Mirrors the registration in onCreate; Android calls onTerminate only in emulated
        // processes.
        consentManagementOrNull?.let { consentManagement -> unregisterActivityLifecycleCallbacks(consentManagement.lifecycleCallbacks) }
        super.onTerminate()
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).trimMemory(level)
    }

    /**
     * Called when XandrAd initialization has completed.
     *
     * @param success - true if XandrAd successfully initialized.
     */
    internal fun onXandrInitiated(success: Boolean) {
        // Logged the same way whether success is true or false.
        JPLog.logWarning(
            "XandrAd",
            "initiation completed, using memberId: ${AppConfig.appNexus_memberId}",
        )
    }

    companion object {
        // only used as Application context, not Activity context, so no memory leak warnings
        @Suppress("StaticFieldLeak")
        lateinit var instance: JpApplication

        /**
         * Throws if called before any JpApplication has been constructed, because instance is
         * then unassigned.
         */
        val appContext: Context get() = instance.applicationContext

        val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    }

    init {
        // Runs at construction, before attachBaseContext and onCreate, so instance is set before
        // either.
        instance = this
    }
}
