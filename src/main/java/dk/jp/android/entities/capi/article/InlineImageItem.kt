/*
 * Holds an inline image with optional small and big variants, a caption and a string id; unknown
 * Firestore fields are ignored.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.entities.capi.article.image.Image
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class InlineImageItem(
    var small: Image? = null,
    var big: Image? = null,
    var imageCaption: String= "",
    var id: String = ""
): java.io.Serializable
