/*
 * Holds a page of episode items and the next page's link, decoded from JSON and sent between
 * Android components as a Parcelable. The parcel stores the item count, then each item, then the
 * URL, and Creator must read them back in that same order.
 */
package dk.jp.android.entities.spreaker.showEpisodes

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Response(
        var items: List<Item> = listOf(),
        @SerialName("next_url")
        var nextUrl: String? = null
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The count goes first so the reader knows how many items follow; an empty list writes 0
        // and reads back empty.
        out.writeInt(this.items.size)

        for (currentItem in this.items) {
            currentItem.writeToParcel(out, flags)
        }

        out.writeString(this.nextUrl)
    }
    class Creator : Parcelable.Creator<Response> {
        override fun createFromParcel(incomingParcel: Parcel): Response {
            val episodeCount = incomingParcel.readInt()

            val newList = ArrayList<Item>(episodeCount)

            for(i in 0 until episodeCount) {
                // Relies on Item's generated creator reading exactly what Item.writeToParcel
                // wrote.
                val episode = parcelableCreator<Item>().createFromParcel(incomingParcel)
                newList.add(episode)
            }

            val nextUrl: String? = incomingParcel.readString()

            return Response(newList, nextUrl)
        }

        override fun newArray(size: Int): Array<Response?> {
            return arrayOfNulls(size)
        }
    }
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Response> = Creator()
    }
}
