/*
 * Mutable author record in which every field is nullable and defaults to null, so keys missing
 * from the input still decode; @SerialName maps the snake_case keys.
 */
package dk.jp.android.entities.spreaker.episode

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Author(
    var fullname: String? = null,
    @SerialName("image_original_url")
    var imageOriginalUrl: String? = null,
    @SerialName("image_url")
    var imageUrl: String? = null,
    @SerialName("site_url")
    var siteUrl: String? = null,
    @SerialName("user_id")
    var userId: Int? = null
)
