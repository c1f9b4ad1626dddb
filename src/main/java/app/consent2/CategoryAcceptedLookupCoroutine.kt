/*
 * Decides whether a consent category is accepted by picking the services whose category slug
 * equals the id and asking the management object about their template ids in the consent list.
 */
package app.consent2

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.v2.settings.data.UsercentricsService

internal suspend fun categoryAcceptedLookupCoroutine(
    servicesTriple: Triple<List<UsercentricsServiceConsent>, List<UsercentricsService>, String?>,
    management: UsercentricsConsentManagement,
    categoryId: String,
): Boolean {
    val usercentricsServiceConsent = servicesTriple.first
    val usercentricsServices = servicesTriple.second

    val filteredServices =
        usercentricsServices.filter { it.categorySlug == categoryId }

    // A category without any services counts as not accepted.
    if (filteredServices.isEmpty()) {
        return false
    }

    // Services with a null template id are dropped, and the set merges duplicates: two services
    // sharing one id give a one-element set.
    val templateIds = filteredServices.mapNotNull { it.templateId }.toSet()

    return management.areTemplateIdsAccepted(templateIds, usercentricsServiceConsent)
}
