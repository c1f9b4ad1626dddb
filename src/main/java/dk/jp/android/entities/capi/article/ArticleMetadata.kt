/*
 * Holds an article's display colour and section display name, both defaulting to empty strings.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import java.io.Serializable

@IgnoreExtraProperties
@kotlinx.serialization.Serializable
data class ArticleMetadata(
    var color: String = "",
    var sectionDisplayName: String = ""
): Serializable
