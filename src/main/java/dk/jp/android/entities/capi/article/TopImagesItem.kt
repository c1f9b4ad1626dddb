/*
 * One top image at three sizes with caption, id and primary flag, for Firestore and kotlinx
 * serialization.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.entities.capi.article.image.Image
import java.io.Serializable

/**
 * Firestore skips stored fields that have no matching property.
 */
@IgnoreExtraProperties
@kotlinx.serialization.Serializable
data class TopImagesItem(
    var big: Image? = null,
    var small: Image? = null,
    var imageCaption: String? = null,
    var thumb: Image? = null,
    var id: String? = null,
    var primary: Boolean = false,
) : Serializable
