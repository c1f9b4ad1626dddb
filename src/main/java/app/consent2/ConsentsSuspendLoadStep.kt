package app.consent2

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

private class ConsentsSuspendLoadStep(
    private val manager: UsercentricsConsentManagement,
    private val continuation: Continuation<Unit>
) {
    suspend operator fun invoke() {
        val consentData = manager.bridgeFetchUsercentricsConsentData()
        manager.applyConsentData(consentData)
        // Resumes only after the fetched data is applied, so the waiting caller sees it.
        continuation.resume(Unit)
    }
}
