package app.consent.ui

import com.usercentrics.sdk.UsercentricsServiceConsent

/**
 * A started consent SDK instance.
 */
interface UsercentricsInstance2 {
    /** The user's decision for each service decided so far. */
    fun getConsents(): List<UsercentricsServiceConsent>
}
