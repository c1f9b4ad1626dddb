/*
 * Serializable review with one nullable integer rating; as a plain class, its equality is by
 * identity.
 */
package dk.jp.android.entities.frapi.frontpage.article

import kotlinx.serialization.Serializable

@Serializable
class Review(
    val rating: Int?
)
