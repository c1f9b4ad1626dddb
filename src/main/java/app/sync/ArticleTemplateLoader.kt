/*
 * Decodes a query document into an ArticleTemplate and, unlike the other loaders, leaves its id
 * untouched.
 */
package app.sync

import com.google.firebase.firestore.QueryDocumentSnapshot
import dk.jp.android.entities.capi.template.ArticleTemplate

class ArticleTemplateLoader(val snapshot: QueryDocumentSnapshot) {
    fun load() = snapshot.toObject(ArticleTemplate::class.java)
}
