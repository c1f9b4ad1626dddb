/*
 * Serializable wrapper whose show field defaults to an empty Show.
 */
package dk.jp.android.entities.spreaker.show

import kotlinx.serialization.Serializable

@Serializable
data class Response(
    var show: Show = Show()
)
