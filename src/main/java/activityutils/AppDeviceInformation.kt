/*
 * Supplies app and device details to the auth and tracking code through the ApplicationFunctions
 * interface. On construction it loads a per-install id from the private "application" preferences,
 * creating and saving a random UUID on first run. It also reads the package's version name and
 * code once into a CallingAppInformation that later calls reuse. The same preferences hold the
 * consent-chosen flag, which setLoggedIn writes and isLoggedIn reads. The id leaves this class
 * through getDeviceInformation, and through getAccessTokenFlow only when the consent manager
 * allows Snowplow tracking.
 */
package activityutils

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.pm.PackageInfoCompat
import app.consent.callinginfo.CallingAppInformation
import auth2.ApplicationFunctions
import consent.ConsentManagement
import dk.jp.jpauthmanager.entities.bff.accessManagement.DeviceInformation
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

class AppDeviceInformation(
    private val applicationContext: Context,
    private val abstractConsentManagement: ConsentManagement
) : ApplicationFunctions {

    private lateinit var applicationID: String
    private val prefs: SharedPreferences = applicationContext.getSharedPreferences("application", Context.MODE_PRIVATE)
    private val applicationIdKey = "APPLICATION_ID_KEY"
    private var appVersion: CallingAppInformation

    /**
     * Runs after prefs and applicationIdKey are set only because they are declared above; moving
     * this block earlier would leave them null when the id is loaded.
     */
    init {
        loadOrCreateApplicationId()
        appVersion = loadAppVersion()
    }

    override fun getAccessToken(): String {
        val authState = getFirebaseAuthState()
        // Joins two fields of the cached version info, e.g. "1234 (Android)" when appBuildNumber
        // is "1234" and appOS is "Android".
        return "${authState.appBuildNumber} (${authState.appOS})"
    }

    override fun getDeviceInformation(): DeviceInformation {
        return DeviceInformation(applicationID, "${Build.MANUFACTURER} ${Build.MODEL}")
    }

    override fun getUserId(): String {
        val pm = applicationContext.packageManager

        // SDK 33 added the overload that takes a flags object, and older versions use the int
        // flag; a missing package gives an empty app name instead of an exception.
        val appName = try {
            pm.getApplicationLabel(
                if (Build.VERSION.SDK_INT >= 33) {
                    pm.getApplicationInfo(
                        applicationContext.applicationInfo.packageName,
                        PackageManager.ApplicationInfoFlags.of(0)
                    )
                } else {
                    pm.getApplicationInfo(applicationContext.applicationInfo.packageName, 0)
                }
            )
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }

        // Builds a text block that starts with blank lines and a dashed rule, followed by the app
        // name and package, the version from getAccessToken, the device maker and model, and the
        // OS release.
        return "\n\n\n----------------------------------------------------\n" +
            "App: $appName (${applicationContext.packageName})\n" +
            "Version: ${getAccessToken()}\n" +
            "Device: ${Build.MANUFACTURER}, ${Build.MODEL}\n" +
            "OS: ${Build.VERSION.RELEASE}"
    }

    override fun setLoggedIn(consentHasBeenChosen: Boolean) {
        prefs.edit().putBoolean("consentHasBeenChosenKey", consentHasBeenChosen).apply()
    }

    // Without consent a fixed placeholder id is emitted instead of the real application id.
    override fun getAccessTokenFlow(): Flow<String> = flow {
        // The flow is cold, so consent is checked again each time the flow is collected; the check
        // and the emit both run on the IO dispatcher.
        val deviceId = if (::applicationID.isInitialized && abstractConsentManagement.isSendingTrackingInfoToSnowplowEnabled()) {
            applicationID
        } else {
            "99999999-9999-9999-9999-999999999999"
        }
        emit(deviceId)
    }.flowOn(Dispatchers.IO)

    override fun isLoggedIn(): Boolean {
        return prefs.getBoolean("consentHasBeenChosenKey", false)
    }

    override fun getFirebaseAuthState(): CallingAppInformation {
        return appVersion
    }

    private fun loadAppVersion(): CallingAppInformation {
        val packageInfo = loadPackageInfo()
        val nameString = packageInfo?.versionName

        // If the package info could not be read, the version name is null and the last argument
        // becomes the string "null", because toString is called on a null Long.
        return CallingAppInformation(
            "Android",
            nameString,
            packageInfo?.let { PackageInfoCompat.getLongVersionCode(it) }.toString()
        )
    }

    private fun loadPackageInfo(): PackageInfo? {
        val pInfo = try {
            if (Build.VERSION.SDK_INT >= 33) {
                applicationContext.packageManager.getPackageInfo(
                    applicationContext.packageName,
                    PackageManager.PackageInfoFlags.of(0)
                )
            } else {
                applicationContext.packageManager.getPackageInfo(
                    applicationContext.packageName,
                    0
                )
            }
        } catch (e: Exception) {
            // Any failure here yields null, not just a missing package.
            null
        }

        return pInfo
    }

    private fun loadOrCreateApplicationId() {
        var cachedAppVersion = prefs.getString(applicationIdKey, null)
        if (cachedAppVersion == null) {
            cachedAppVersion = UUID.randomUUID().toString()
            // apply writes asynchronously, so the id is in memory at once and saved to disk later;
            // the same id is reused on every later launch until app data is cleared.
            prefs.edit().putString(applicationIdKey, cachedAppVersion).apply()
        }
        applicationID = cachedAppVersion
    }
}
