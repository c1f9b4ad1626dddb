/*
 * Holds the teaser texts for an article, keyed by where the teaser is shown.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property carries the same uppercase key for Firestore's getter and setter and for
 * kotlinx.serialization, so both formats read and write FRONTPAGE and DEFAULT. Both fields are
 * nullable and start as empty strings.
 */
@IgnoreExtraProperties
@Serializable
data class Teasers(

        @get:PropertyName("FRONTPAGE")
        @set:PropertyName("FRONTPAGE")
        @SerialName("FRONTPAGE")
        var frontpage: String? = "",

        @get:PropertyName("DEFAULT")
        @set:PropertyName("DEFAULT")
        @SerialName("DEFAULT")
        var default: String? = ""
) : java.io.Serializable
