/*
 * Serializable record pairing a last-modified string with a URL; Firestore skips unknown fields.
 */
package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class ElementsItem(
    var lastModified: String? = "",
    var url: String? = null
)
