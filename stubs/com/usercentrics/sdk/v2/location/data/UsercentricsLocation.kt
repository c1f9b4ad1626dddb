// Stand-in for the Usercentrics SDK's location data (not served); a() / c() are the names the app's code calls.
package com.usercentrics.sdk.v2.location.data

data class UsercentricsLocation(val countryCode: String = "", val regionCode: String = "") {
    /** True when no country is known. */
    fun c(): Boolean = countryCode.isBlank()
}

/** A stored location as a repository hands it back. */
class LocationData(private val location: UsercentricsLocation) {
    fun a(): UsercentricsLocation = location
}
