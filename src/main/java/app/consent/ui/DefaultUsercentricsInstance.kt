package app.consent.ui

import application.UsercentricsApplication
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent

/**
 * The SDK instance for one settings id; the decisions are those kept in StorageHolder's consent storage.
 */
internal class DefaultUsercentricsInstance(
    val site: UsercentricsApplication,
    val options: UsercentricsOptions,
) : UsercentricsInstance2 {
    override fun getConsents(): List<UsercentricsServiceConsent> =
        StorageHolder.consentStorage.consents.map { UsercentricsServiceConsent(it.id, it.status) }
}
