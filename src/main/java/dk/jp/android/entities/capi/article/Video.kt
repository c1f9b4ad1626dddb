/*
 * Holds a video's duration and a map of URLs, which Firestore and kotlinx serialization both store
 * under the key nativeIOSVersion.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import java.io.Serializable
import kotlinx.serialization.SerialName

@IgnoreExtraProperties
@kotlinx.serialization.Serializable
data class Video(
    var duration: String? = null,
    @get:PropertyName("nativeIOSVersion")
    @set:PropertyName("nativeIOSVersion")
    @SerialName("nativeIOSVersion")
    var urls: Map<String, String>? = null,
) : Serializable {
    /**
     * Null when urls is null or lacks the "iphoneUrl" key.
     */
    val iPhoneUrl: String? get() = urls?.get("iphoneUrl")
}
