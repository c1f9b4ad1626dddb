/*
 * Describes one menu section, possibly nested through its children, that can be read from
 * Firestore, serialized and passed between Android components as a Parcelable, with value equality
 * over all five fields.
 */
package dk.jp.android.entities.capi.menu

import android.content.Context
import android.os.Parcelable
import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable
import activityutils.nullIfBlank

/**
 * Firestore skips document fields that have no matching property here instead of failing.
 */
@IgnoreExtraProperties
@Serializable
@Parcelize
data class SectionsItem(
    var children: List<SectionsItem>? = null,
    var type: String? = "",
    var title: String? = "",
    var url: String? = "",
    var titleStringResource: Int? = null
) : Parcelable {

    // Prefers the localized string resource; falls back to the plain title
    fun getDisplayTitle(context: Context?) =
        titleStringResource?.let { context?.getString(it)?.nullIfBlank() } ?: title?.nullIfBlank()

    /**
     * Folds the fields in the same order equals compares them, so equal items hash alike; null
     * fields contribute 0, and children hash recursively.
     */
    override fun hashCode(): Int {
        return ((((children.hashCode() * 31) + type.hashCode()) * 31 + title.hashCode()) * 31 + url.hashCode()) * 31 +
            titleStringResource.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SectionsItem

        if (children != other.children) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (url != other.url) return false
        if (titleStringResource != other.titleStringResource) return false

        return true
    }

    /**
     * A null title gives "n/a", while a blank title gives an empty string; "Sport" becomes
     * "SPORT".
     */
    override fun toString() = title?.uppercase() ?: "n/a"

    override fun describeContents(): Int {
        return 0
    }
}
