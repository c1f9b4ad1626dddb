/*
 * Initializes the Usercentrics SDK through the facade with the given options, then asks the
 * management object to refresh user consents and inform its observers, with a debug log before
 * each step.
 */
package app.consent2

import android.content.Context
import app.consent.ui.UsercentricsFacade
import com.usercentrics.sdk.UsercentricsOptions
import dk.jp.common.JPLog

internal suspend fun applyUsercentricsOptionsCoroutine(
    context: Context,
    options: UsercentricsOptions,
    management: UsercentricsConsentManagement,
) {
    JPLog.logDebug("UsercentricsConsentManagement", "before Usercentrics.initialize(applicationContext, usercentricsOptions)")
    UsercentricsFacade.init(context, options)
    JPLog.logDebug(
        "UsercentricsConsentManagement",
        "initUsercentrics before updateUserConsentsAndInformObserversForConsentsHaveBeenUpdatedSuspend()",
    )
    // Runs after UsercentricsFacade.init returns, so the consent refresh comes after the setup
    // call.
    management.updateUserConsentsAndInformObserversSuspend()
}
