/*
 * Holds the calling app's optional OS, version and build number.
 */
package app.consent.callinginfo

data class CallingAppInformation(
        val appOS: String? = null,
        val appVersion: String? = null,
        val appBuildNumber: String? = null
)
