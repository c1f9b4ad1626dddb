package locationrepository

import com.usercentrics.sdk.v2.location.data.LocationData
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation

/**
 * Where the user's last known location is kept between runs.
 */
interface LocationRepository {
    fun saveLocation(location: UsercentricsLocation)

    fun loadLocation(): LocationData?
}
