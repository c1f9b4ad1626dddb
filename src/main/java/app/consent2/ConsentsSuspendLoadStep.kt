/*
 * Loads consent data from the manager, applies it, then resumes the held continuation, so whoever
 * awaits it continues only after applying.
 */
package app.consent2

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ConsentsSuspendLoadStep(
    private val manager: UsercentricsConsentManagement,
    private val continuation: Continuation<Unit>
) {
    suspend operator fun invoke() {
        val consentData = manager.fetchUsercentricsConsentData()
        manager.applyConsentData(consentData)
        continuation.resume(Unit)
    }
}
