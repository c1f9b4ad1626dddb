package dk.jp.android.features.consentManagement

/**
 * Minimal interface, that enforces implementation of the place to listen to consents.
 */
interface ConsentsHaveBeenUpdatedInterface {
    /**
     * This is a suspend function, so callers must invoke it from a coroutine.
     */
    suspend fun handleConsentUpdate()
}
