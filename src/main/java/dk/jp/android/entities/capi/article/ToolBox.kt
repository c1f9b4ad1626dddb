/*
 * Makes the embed model writable to a Parcel and readable back, alongside its Firestore and
 * kotlinx serialization annotations. Every field has a default, so the model can also be built
 * with no arguments.
 */
package dk.jp.android.entities.capi.article

import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

/**
 * An embed placed in the article body by a "toolbox" tag with the same id; toolboxSource tells
 * which code field holds the embed.
 */
@IgnoreExtraProperties
@Serializable
data class ToolBox(
    var id: Int = 0,
    var toolboxSource: String? = null,
    var otherToolsCode: String? = null,
    var facebookEmbedCode: String? = null,
    var watchEmbeddedCode: String? = null,
    var socialMediaEmbeddedCode: String? = null,
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The write order must match createFromParcel's read order exactly: id first, then the
        // five strings in declaration order. Changing one side only shifts every later field.
        out.writeInt(id)
        out.writeString(toolboxSource)
        out.writeString(otherToolsCode)
        out.writeString(facebookEmbedCode)
        out.writeString(watchEmbeddedCode)
        out.writeString(socialMediaEmbeddedCode)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ToolBox> {
            override fun createFromParcel(parcel: Parcel) = ToolBox(
                parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
            )

            override fun newArray(size: Int): Array<ToolBox?> = arrayOfNulls(size)
        }
    }
}
