/*
 * Reduces an optional instance and an optional readiness result to either Ready or Failed.
 */
package app.consent.ui

import com.usercentrics.sdk.errors.NotInitializedException
import com.usercentrics.sdk.errors.NotReadyException

sealed class InitializationState {
    class Ready(val value: UsercentricsInstance2) : InitializationState()
    class Failed(val cause: Throwable) : InitializationState()

    companion object {
        fun fromReadiness(
            instanceState: UsercentricsInstance2?,
            isReadyState: Result<Unit>?
        ): InitializationState {
            val cause = isReadyState?.exceptionOrNull()
            // Checks run in order: the result's own exception wins, then a missing instance, then
            // a missing or unsuccessful result. For example, a null instance with a failed result
            // reports that result's exception, not NotInitializedException.
            return when {
                cause != null -> Failed(cause)
                instanceState == null -> Failed(NotInitializedException())
                isReadyState == null || !isReadyState.isSuccess -> Failed(NotReadyException())
                else -> Ready(instanceState)
            }
        }
    }
}
