/*
 * Serializable record of a nullable id plus nullable click and in-view flags.
 */
package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

@Serializable
data class Tracking(
    val id: String?,
    val trackClick: Boolean?,
    val trackInView: Boolean?
)
