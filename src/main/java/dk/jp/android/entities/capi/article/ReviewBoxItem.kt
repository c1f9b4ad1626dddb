/*
 * Holds one review-box entry: a rating, a numeric id and info text.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

/**
 * All properties have defaults, so Firestore can build it without arguments, and it skips unknown
 * fields.
 */
@IgnoreExtraProperties
@Serializable
data class ReviewBoxItem(
        var rating: String? = "",
        var id: Int? = 0,
        var info: String? = ""
) : java.io.Serializable
