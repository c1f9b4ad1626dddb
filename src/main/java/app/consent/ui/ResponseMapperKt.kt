/*
 * Converts a PredefinedUIResponse into a UsercentricsConsentUserResponse, mapping the interaction
 * through toAction.
 */
package app.consent.ui

import com.usercentrics.sdk.ui.PredefinedUIResponse

internal fun PredefinedUIResponse.toUiResponse() =
    UsercentricsConsentUserResponse(
        userInteraction = c().toAction(),
        controllerId = a(),
        consents = b()
    )
