/*
 * Template metadata readable by both kotlinx.serialization and Firestore, where category, section
 * id and name use the same c_-prefixed keys in both.
 */
package dk.jp.android.entities.capi.template

import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.PropertyName
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Firestore ignores unknown keys when mapping. Every field is nullable and defaults to empty or
 * zero.
 */
@IgnoreExtraProperties
@Serializable
data class TemplateMetadata(
    var color: String? = "",

    @SerialName("c_category")
    @get:PropertyName("c_category")
    @set:PropertyName("c_category")
    var category: String? = "",

    @SerialName("c_sectionId")
    @get:PropertyName("c_sectionId")
    @set:PropertyName("c_sectionId")
    var sectionId: Int? = 0,

    @SerialName("c_name")
    @get:PropertyName("c_name")
    @set:PropertyName("c_name")
    var name: String? = "",

    var type: String? = ""
)
