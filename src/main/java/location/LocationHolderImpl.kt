/*
 * Keeps the current location in memory and writes every save through to the repository. Restoring
 * loads the stored value, converts it with a(), and reuses saveLocation, so memory and repository
 * stay in step.
 */
package location

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation
import locationrepository.LocationRepository

class LocationHolderImpl(private val locationRepository: LocationRepository) : LocationHolder {
    /**
     * Holds a default-constructed location until saveLocation or a successful restoreLocation
     * replaces it.
     */
    override var location: UsercentricsLocation = UsercentricsLocation()

    override fun saveLocation(location: UsercentricsLocation) {
        this.location = location
        locationRepository.saveLocation(location)
    }

    override fun restoreLocation(): Boolean {
        val lastLocation = locationRepository.loadLocation()?.a()
        // Returns false and leaves location unchanged when nothing is stored, a() gives null, or
        // c() is true.
        if (lastLocation != null && !lastLocation.c()) {
            saveLocation(lastLocation)
            return true
        }
        return false
    }
}
