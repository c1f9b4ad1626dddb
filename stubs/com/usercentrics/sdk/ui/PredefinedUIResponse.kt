// Stand-in for the Usercentrics SDK's consent layer result (not served); a() ... c() are the names the app's code
// calls.
package com.usercentrics.sdk.ui

import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.UsercentricsUserInteraction

class PredefinedUIResponse(
    private val controllerId: String,
    private val consents: List<UsercentricsServiceConsent>,
    private val userInteraction: UsercentricsUserInteraction,
) {
    fun a(): String = controllerId
    fun b(): List<UsercentricsServiceConsent> = consents
    fun c(): UsercentricsUserInteraction = userInteraction
}
