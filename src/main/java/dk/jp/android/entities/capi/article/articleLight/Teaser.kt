/*
 * Stores front-page and default teaser texts under the upper-case FRONTPAGE and DEFAULT keys, for
 * both JSON and Firestore.
 */
package dk.jp.android.entities.capi.article.articleLight

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both the getter and the setter carry PropertyName so that Firestore uses the upper-case keys
 * when reading and when writing.
 */
@IgnoreExtraProperties
@Serializable
data class Teaser(
    @SerialName("FRONTPAGE")
    @get:PropertyName("FRONTPAGE") @set:PropertyName("FRONTPAGE")
    var frontpage: String? = "",

    @SerialName("DEFAULT")
    @get:PropertyName("DEFAULT") @set:PropertyName("DEFAULT")
    var default: String? = ""

): java.io.Serializable
