/*
 * Job listing model that kotlinx serialization and Firestore mapping both handle, shown as
 * article-list content and identified as an item.
 */
package dk.jp.android.entities.jobAds

import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import app.network.bff.IdentifiedItem
import dk.jp.android.features.articleList.ArticleListContent
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Firestore mapping leaves out id and idString through their getters and ignores unknown document
 * fields, while kotlinx serialization still includes id.
 */
@IgnoreExtraProperties
@Serializable
data class JobAd(
    @get:Exclude
    override var id: Int = 0,
    // Not part of the serialized form; always empty after deserialization
    @Transient
    @get:Exclude
    override var idString: String = "",
    var imageUrl: String = "",
    var publishedDate: String = "",
    var title: String = "",
    var sponsered: Boolean = false,
    var url: String? = null,
) : ArticleListContent(), java.io.Serializable, IdentifiedItem
