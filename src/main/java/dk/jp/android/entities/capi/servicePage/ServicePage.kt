/*
 * Holds a service page's body text as a data class that Firestore can map, ignoring unknown
 * fields, and that kotlinx and Java can serialize.
 */
package dk.jp.android.entities.capi.servicePage

import app.network.bff.IdentifiedItem
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import dk.jp.android.entities.WhenSavedFromBFFInterface
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
@IgnoreExtraProperties
data class ServicePage(
    @get:Exclude
    override var id: Int = 0,

    @get:Exclude
    @Transient
    override var idString: String = "",
    var bodyText: String? = null,
) : IdentifiedItem, WhenSavedFromBFFInterface, java.io.Serializable {

    /**
     * Declared in the body, so equals, hashCode, copy and toString skip it, yet kotlinx still
     * serializes it.
     */
    override var whenSavedFromBFF : Long? = null
}
