/*
 * One quote box in an article: id, quoted text and source.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

/**
 * Text fields are nullable but default to empty.
 */
@IgnoreExtraProperties
@Serializable
data class QuoteBoxesItem(
    var id: Int = 0,
    var source: String? = "",
    var text: String? = ""
) : java.io.Serializable
