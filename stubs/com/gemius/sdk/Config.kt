// Stand-in for the Gemius SDK settings (not served): keeps the settings it is given; no cookies, no network.
package com.gemius.sdk

import android.content.Context

object Config {
    private var loggingEnabled = false
    var userTrackingEnabled = false
        private set
    var appInfo: Pair<String, String>? = null
        private set

    @JvmStatic
    fun setLoggingEnabled(enabled: Boolean) {
        loggingEnabled = enabled
    }

    @JvmStatic
    fun isLoggingEnabled(): Boolean = loggingEnabled

    @JvmStatic
    fun setAppInfo(name: String, version: String) {
        appInfo = name to version
    }

    @JvmStatic
    fun setUserTrackingEnabled(enabled: Boolean) {
        userTrackingEnabled = enabled
    }

    @JvmStatic
    fun clearTrackingCookies(context: Context) {
    }

    /** Answers with the device's web user agent followed by the SDK's app info. */
    @JvmStatic
    fun getSdkUserAgent(context: Context, callback: (String?) -> Unit) {
        val appPart = appInfo?.let { " ${it.first}/${it.second}" } ?: ""
        callback(System.getProperty("http.agent")?.plus(appPart))
    }
}
