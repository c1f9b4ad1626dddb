/*
 * Serializable frontpage metadata; each of its three fields may be null.
 */
package dk.jp.android.entities.frapi.frontpage

import kotlinx.serialization.Serializable

@Serializable
data class FrontpageMetadata(
  val color: String?,
  val trackingId: Int?,
  val frontpageBackgroundColor: String?,
)
