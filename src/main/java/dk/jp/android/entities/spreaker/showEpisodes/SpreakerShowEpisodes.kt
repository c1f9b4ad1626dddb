/*
 * Wraps one Response so the episodes endpoint's JSON object can be decoded. It parcels that
 * Response by delegating wholly to Response's own writeToParcel and CREATOR. The companion also
 * builds the episodes URL for a show id.
 */
package dk.jp.android.entities.spreaker.showEpisodes

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

@Serializable
data class SpreakerShowEpisodes(
        var response: Response = Response()
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        this.response.writeToParcel(out, flags)
    }
    class Creator : Parcelable.Creator<SpreakerShowEpisodes> {
        override fun createFromParcel(incomingParcel: Parcel): SpreakerShowEpisodes {
            // Reads the same data writeToParcel handed to Response, so this class adds nothing of
            // its own to the parcel.
            val response = Response.CREATOR.createFromParcel(incomingParcel)

            return SpreakerShowEpisodes(response)
        }

        override fun newArray(size: Int): Array<SpreakerShowEpisodes?> {
            return arrayOfNulls(size)
        }
    }
    companion object Utils {
        @JvmField
        val CREATOR: Parcelable.Creator<SpreakerShowEpisodes> = Creator()

        fun getHttpUrlFromId(id: String): HttpUrl {
            // For example, id "42" gives .../v2/shows/42/episodes; toHttpUrl throws
            // IllegalArgumentException if the built string does not parse.
            return ("https://api.spreaker.com/v2/shows/" + id + "/episodes").toHttpUrl()
        }
    }
}
