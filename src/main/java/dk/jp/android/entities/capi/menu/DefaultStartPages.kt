/*
 * Serializable holder of two nullable start-page strings that default to empty rather than null.
 */
package dk.jp.android.entities.capi.menu

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@Serializable
@IgnoreExtraProperties
data class DefaultStartPages(
    var unauthorized: String? = "",
    var authorized: String? = ""
)
