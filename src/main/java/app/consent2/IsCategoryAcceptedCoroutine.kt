package app.consent2

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun isCategoryAcceptedCoroutine(
    servicesTriple: Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>,
    management: UsercentricsConsentManagement,
    categoryId: String,
): Boolean =
    withContext(Dispatchers.Default) {
        // Runs the lookup inside Dispatchers.Default; the caller suspends until the boolean comes back.
        categoryAcceptedLookupCoroutine(servicesTriple, management, categoryId)
    }
