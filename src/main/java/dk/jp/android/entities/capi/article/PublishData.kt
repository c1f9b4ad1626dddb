/*
 * Carries an article's publishing metadata: authors, publish info and published time, raw and
 * formatted.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.entities.capi.article.publishData.Author
import kotlinx.serialization.Serializable

/**
 * Null defaults on every field give Firestore a no-argument constructor; unknown stored fields are
 * ignored.
 */
@IgnoreExtraProperties
@Serializable
data class PublishData(
    var authors:List<Author>? = null,
    var publishInfo: String? = null,
    var publishedTime: String? = null,
    var publishedTimeFormatted: String? = null
) : java.io.Serializable
