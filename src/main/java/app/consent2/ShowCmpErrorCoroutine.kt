/*
 * Reports a Usercentrics error through the management object's reportUsercentricsError member
 * extension, which with brings into scope.
 */
package app.consent2

import com.usercentrics.sdk.errors.UsercentricsError

internal suspend fun showCmpErrorCoroutine(
    management: UsercentricsConsentManagement,
    error: UsercentricsError,
) {
    with(management) { error.reportUsercentricsError() }
}
