/*
 * Decodes a query document into an ArticleListTemplate and copies the Firestore document id into
 * its idString.
 */
package app.sync

import com.google.firebase.firestore.QueryDocumentSnapshot
import dk.jp.android.entities.capi.template.ArticleListTemplate

class ArticleListTemplateLoader(val snapshot: QueryDocumentSnapshot) {
    fun load() = snapshot.toObject(ArticleListTemplate::class.java).also {
        it.idString = snapshot.id
    }
}
