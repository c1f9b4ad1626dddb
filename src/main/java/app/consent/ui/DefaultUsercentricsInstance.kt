/*
 * Serves one consent SDK instance from the bundled settings file and the shared consent storage.
 * Creating an instance attaches that storage to the app context. The settings file is parsed
 * lazily, on the first call that needs it. saveDecisions replaces every stored consent with one
 * entry per configured service, and getConsents reads those entries back from storage.
 */
package app.consent.ui

import android.content.Context
import application.UsercentricsApplication
import com.usercentrics.sdk.UsercentricsOptions
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.UsercentricsUserInteraction
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import configuration.PredefinedUiConfig
import consent.Consent
import core.ConsentHandler
import core.UiHolder
import predefined.PredefinedUiHolder
import java.util.UUID

/**
 * The SDK instance for one settings id; the decisions are those kept in StorageHolder's consent storage, read
 * again from the app's preferences when the instance is made.
 */
internal class DefaultUsercentricsInstance(
    val site: UsercentricsApplication,
    val options: UsercentricsOptions,
) : UsercentricsInstance2 {
    /**
     * The file is parsed on first use, so a missing or bad asset throws from the first getCMPData,
     * getUserData, loadPredefinedUi or saveDecisions call rather than from the constructor.
     */
    private val settingsFile by lazy { ConsentSettingsFile.read(site.context, options.settingsId) }
    private val controllerId = UUID.randomUUID().toString()

    /**
     * attach runs under the storage's lock, the same lock saveDecisions takes.
     */
    init {
        synchronized(StorageHolder.consentStorage) { StorageHolder.consentStorage.attach(site.context) }
    }

    override fun getConsents(): List<UsercentricsServiceConsent> =
        StorageHolder.consentStorage.consents.map { UsercentricsServiceConsent(it.id, it.status) }

    override fun getCMPData(): UsercentricsCMPData = settingsFile.cmpData

    override fun getUserData() = UsercentricsUserData(settingsFile.cmpData.services)

    // The settings carry no TCF framework, so the TC string is empty.
    override fun getTCFData(callback: (TCFData) -> Unit) = callback(TCFData())

    override fun loadPredefinedUi(context: Context, settingsId: String?, layerName: String, callback: (PredefinedUiHolder) -> Unit) {
        val uiHolder = UiHolder(settingsFile.uiSettings(controllerId), ConsentHandler(this, controllerId, settingsFile.texts))
        callback(PredefinedUiHolder(uiHolder, PredefinedUiConfig(settingsId ?: options.settingsId, layerName)))
    }

    override fun saveDecisions(interaction: UsercentricsUserInteraction, decisions: Map<String, Boolean>): List<UsercentricsServiceConsent> {
        // A service in an essential category is always stored as accepted, whatever decisions
        // says, and any other service missing from decisions counts as refused. Example: for
        // service A in an essential category and service B elsewhere, decisions {B: false} stores
        // A true and B false, and an empty map gives the same result.
        val essential = getCMPData().categories.filter { it.isEssential }.map { it.categorySlug }.toSet()
        val consents = getCMPData().services.map { service ->
            Consent(service.templateId, service.categorySlug in essential || decisions[service.templateId] == true)
        }
        synchronized(StorageHolder.consentStorage) {
            // Clearing, adding and saving under one lock keeps any other code holding that lock
            // from seeing a half-written list.
            StorageHolder.consentStorage.clear()
            StorageHolder.consentStorage.consents.addAll(consents)
            StorageHolder.consentStorage.save()
        }
        return getConsents()
    }
}
