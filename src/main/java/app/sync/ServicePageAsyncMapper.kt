/*
 * Maps each Firestore query document to a ServicePage, loaded asynchronously on
 * Dispatchers.Default within the given scope, returning the Deferred at once so callers can await
 * many together.
 */
package app.sync

import com.google.firebase.firestore.QueryDocumentSnapshot
import dk.jp.android.entities.capi.servicePage.ServicePage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class ServicePageAsyncMapper(private val scope: CoroutineScope): (QueryDocumentSnapshot) -> Deferred<ServicePage> {
    override fun invoke(it: QueryDocumentSnapshot) = scope.async(Dispatchers.Default) {
        ServicePageLoader(it).load()
    }.apply { start() }
}
