package app.consent2

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import kotlinx.coroutines.c1_2
import kotlinx.coroutines.withContext

internal suspend fun isCategoryAcceptedCoroutine(
    servicesTriple: Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String>,
    management: UsercentricsConsentManagement,
    categoryId: String,
): Boolean =
    withContext(c1_2.a()) {
        // Runs the lookup inside c1_2.a(); the caller suspends until the boolean comes back.
        categoryAcceptedLookupCoroutine(servicesTriple, management, categoryId)
    }
