/*
 * Holds an author's name, image URL, email and title, each nullable and empty by default, readable
 * from JSON or Firestore.
 */
package dk.jp.android.entities.capi.article.publishData

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class Author(
    var fullName: String? = "",
    var imageUrl: String? = "",
    var email: String? = "",
    var title: String? = ""
): java.io.Serializable
