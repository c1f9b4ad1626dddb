package app.consent2

import com.usercentrics.sdk.UsercentricsServiceConsent
import kotlinx.coroutines.c1_2
import kotlinx.coroutines.withContext

internal suspend fun isTemplateIdAcceptedCoroutine(
    templateId: String,
    management: UsercentricsConsentManagement,
    consents: List<UsercentricsServiceConsent>,
): Boolean =
    withContext(c1_2.a()) {
        // Same single-id lookup, run inside c1_2.a(); the caller suspends for the result.
        templateIdAcceptedLookupCoroutine(templateId, management, consents)
    }
