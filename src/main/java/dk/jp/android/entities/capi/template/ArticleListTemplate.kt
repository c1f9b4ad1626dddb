/*
 * Holds template metadata, a latest-news element list and separate phone and tablet block lists,
 * for Firestore mapping and kotlinx serialization.
 */
package dk.jp.android.entities.capi.template

import app.network.bff.IdentifiedItem
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Firestore writes leave out both ids, and kotlinx skips idString, which falls back to empty on
 * decode.
 */
@Serializable
@IgnoreExtraProperties
data class ArticleListTemplate(
    @get:Exclude
    override var id: Int = 0,

    @get:Exclude
    @Transient
    override var idString: String = "",

    override var metadata: TemplateMetadata? = null,
    var latestnews: List<ElementsItem>? = null,
    override var blocks: List<BlockItem>? = null,
    override var blocksTablet: List<BlockItem>? = null,
) : IdentifiedItem, WidthDependentTemplateInterface
