/*
 * Parcelable carrier for an image's small URL, big URL and caption, any of which may be null. The
 * Parcel constructor reads the strings back in the same order that writeToParcel writes them.
 */
package dk.jp.android.features.imageView

import android.os.Parcel
import android.os.Parcelable

/**
 * Class used as a model for an image that should be statefully passed on to the [ImageViewFragment]
 */
class ImageItem : Parcelable {

    var smallUrl: String? = null
    var bigUrl: String? = null
    var caption: String? = null

    constructor(smallUrl: String?, bigUrl: String?, caption: String?) {
        this.smallUrl = smallUrl
        this.bigUrl = bigUrl
        this.caption = caption
    }

    /**
     * The read order must match the write order in writeToParcel, or the fields are restored into
     * the wrong properties.
     */
    constructor(`in`: Parcel) {
        smallUrl = `in`.readString()
        bigUrl = `in`.readString()
        caption = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(smallUrl)
        dest.writeString(bigUrl)
        dest.writeString(caption)
    }

    /**
     * Parcelable requires a static CREATOR field. Naming the companion CREATOR provides it.
     */
    companion object CREATOR : Parcelable.Creator<ImageItem> {
        override fun createFromParcel(parcel: Parcel): ImageItem {
            return ImageItem(parcel)
        }

        override fun newArray(size: Int): Array<ImageItem?> {
            return arrayOfNulls(size)
        }
    }
}
