package app.consent2

import com.usercentrics.sdk.UsercentricsServiceConsent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun isTemplateIdAcceptedCoroutine(
    templateId: String,
    management: UsercentricsConsentManagement,
    consents: List<UsercentricsServiceConsent>,
): Boolean =
    withContext(Dispatchers.Default) {
        // Same single-id lookup, run inside Dispatchers.Default; the caller suspends for the result.
        templateIdAcceptedLookupCoroutine(templateId, management, consents)
    }
