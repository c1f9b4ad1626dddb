/*
 * Carries a partner's image URL, text and front-page image URL, each nullable and null when not
 * supplied.
 */
package dk.jp.android.entities.capi.article

import com.google.firebase.firestore.IgnoreExtraProperties
import kotlinx.serialization.Serializable

@IgnoreExtraProperties
@Serializable
data class Partner(
    var imageUrl: String? = null,
    var partnerText: String? = null,
    var frontpageImageUrl: String? = null
): java.io.Serializable
