/*
 * Fetches consent services for a language through success or error callbacks, and exposes consent
 * settings.
 */
package consent2

import consent.ConsentService
import consent.ConsentSettings

internal interface ConsentServiceSource {
    fun fetchServices(language: String, onSuccess: (List<ConsentService>) -> Unit, onError: () -> Unit)
    val settings: ConsentSettings
}
