/*
 * Carries the user's interaction, the resulting per-service consents and the controller id.
 */
package app.consent.ui

import com.usercentrics.sdk.UsercentricsServiceConsent

data class UsercentricsConsentUserResponse(

  val userInteraction: UserInteraction,

  val consents: List<UsercentricsServiceConsent>,

  val controllerId: String,
)
