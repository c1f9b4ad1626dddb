/*
 * Checks one template id by wrapping it in a single-element set for the management object's
 * set-based acceptance check.
 */
package app.consent2

import com.usercentrics.sdk.UsercentricsServiceConsent

internal suspend fun templateIdAcceptedLookupCoroutine(
    templateId: String,
    management: UsercentricsConsentManagement,
    consents: List<UsercentricsServiceConsent>,
): Boolean =
    management.areTemplateIdsAccepted(setOf(templateId), consents)
