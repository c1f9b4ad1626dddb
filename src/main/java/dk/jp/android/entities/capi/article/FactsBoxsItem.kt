/*
 * Holds one fact box's header, numeric id and text, each falling back to empty or zero when
 * absent.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class FactsBoxsItem(
    var header: String = "",
    var id: Int = 0,
    var text: String = ""
): java.io.Serializable
