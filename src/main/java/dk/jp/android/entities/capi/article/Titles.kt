/*
 * Holds an article's title variants: a frontpage title, an optional kicker and a default title.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property is mapped to the same uppercase key in Firestore and kotlinx.serialization.
 * Frontpage and default are non-null and start empty. Kicker is nullable and starts as null, so an
 * absent kicker stays null rather than empty.
 */
@IgnoreExtraProperties
@Serializable
data class Titles(
        @get:PropertyName("FRONTPAGE")
        @set:PropertyName("FRONTPAGE")
        @SerialName("FRONTPAGE")
        var frontpage: String = "",

        @get:PropertyName("KICKER")
        @set:PropertyName("KICKER")
        @SerialName("KICKER")
        var kicker: String? = null,

        @get:PropertyName("DEFAULT")
        @set:PropertyName("DEFAULT")
        @SerialName("DEFAULT")
        var default: String = ""
) : java.io.Serializable
