package app.consent.ui

import android.content.Context
import application.UsercentricsApplication
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsReadyStatus
import com.usercentrics.sdk.errors.UsercentricsError

/**
 * Holds the one SDK instance of the process: init makes it, load makes it ready, hide drops it so a later init
 * starts afresh.
 */
internal object UsercentricsInstance {
    private val factory: UsercentricsFactory = DefaultUsercentricsFactory()
    private var instance: UsercentricsInstance2? = null
    private var readiness: Result<Unit>? = null

    fun init(options: UsercentricsOptions, context: Context) {
        instance = factory.create(UsercentricsApplication(context), options, context)
        readiness = null
    }

    /**
     * Throws NotInitializedException before init and NotReadyException before load.
     */
    fun getSdk(): UsercentricsInstance2 =
        when (val state = InitializationState.fromReadiness(instance, readiness)) {
            is InitializationState.Ready -> state.value
            is InitializationState.Failed -> throw state.cause
        }

    fun load(onSuccess: (UsercentricsReadyStatus) -> Unit, onFailure: (UsercentricsError) -> Unit) {
        val sdk = instance ?: return onFailure(UsercentricsError("Usercentrics was not initialized"))
        readiness = Result.success(Unit)
        val consents = sdk.getConsents()
        onSuccess(UsercentricsReadyStatus(shouldCollectConsent = consents.isEmpty(), consents = consents))
    }

    fun hide() {
        instance = null
        readiness = null
    }
}
