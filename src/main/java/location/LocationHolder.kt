/*
 * Contract for keeping the current location in memory, saving a new one and restoring a stored
 * one.
 */
package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

interface LocationHolder {
    val location: UsercentricsLocation

    fun saveLocation(location: UsercentricsLocation)

    /*
    Return success
     */
    fun restoreLocation(): Boolean
}
