package app.consent.ui

import android.content.Context
import com.usercentrics.sdk.UsercentricsServiceConsent
import com.usercentrics.sdk.UsercentricsUserInteraction
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import predefined.PredefinedUiHolder

/**
 * A started consent SDK instance.
 */
interface UsercentricsInstance2 {
    /** The user's decision for each service decided so far. */
    fun getConsents(): List<UsercentricsServiceConsent>

    /** The settings: categories and services the layers show. */
    fun getCMPData(): UsercentricsCMPData

    fun getUserData(): UsercentricsUserData

    fun getTCFData(callback: (TCFData) -> Unit)

    /** Builds the layers' model for [layerName] and hands it to [callback]. */
    fun loadPredefinedUi(context: Context, settingsId: String?, layerName: String, callback: (PredefinedUiHolder) -> Unit)

    /** Stores one decision per service template id and returns the consents now in force. */
    fun saveDecisions(interaction: UsercentricsUserInteraction, decisions: Map<String, Boolean>): List<UsercentricsServiceConsent>
}

class UsercentricsUserData(private val services: List<UsercentricsService>) {
    fun getServices(): List<UsercentricsService> = services
}
