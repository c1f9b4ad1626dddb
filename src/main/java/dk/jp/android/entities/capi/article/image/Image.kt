/*
 * Wraps one image URL, empty by default, that can be read from JSON or from a Firestore document.
 */
package dk.jp.android.entities.capi.article.image

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class Image(
var url: String = ""
): java.io.Serializable
