/*
 * Decodes a query document into a ServicePage and copies the Firestore document id into its
 * idString.
 */
package app.sync

import com.google.firebase.firestore.QueryDocumentSnapshot
import dk.jp.android.entities.capi.servicePage.ServicePage

class ServicePageLoader(val snapshot: QueryDocumentSnapshot) {
    fun load() = snapshot.toObject(ServicePage::class.java).also {
        it.idString = snapshot.id
    }
}
