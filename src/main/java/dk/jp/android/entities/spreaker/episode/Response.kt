/*
 * Wraps one required Episode: the episode key must be present for decoding to succeed.
 */
package dk.jp.android.entities.spreaker.episode

import kotlinx.serialization.Serializable

@Serializable
data class Response(
    var episode: Episode

)
