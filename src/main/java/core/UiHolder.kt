package core

import app.consent.ui.ButtonType
import app.consent.ui.UsercentricsInstance2
import com.usercentrics.sdk.UsercentricsUserInteraction
import com.usercentrics.sdk.ui.PredefinedUIResponse
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import theming.UiTheme

/**
 * What the consent layers are built from: the settings' texts, categories and services, and the handler that
 * stores the reader's choice. The layers read their texts through [localeProvider].
 */
class UiHolder(val settings: UiSettings, val consentHandler: ConsentHandler) {
    val config: UiHolder get() = this
    val localeProvider: ConsentHandler get() = consentHandler
}

class UiSettings(val theme: UiTheme?, val config: LayerConfig, val controllerId: String)

class LayerConfig(val uiConfig: LayerTexts, val templateConfig: TemplateConfig, val textConfig: LayerTexts)

/** [layoutConfig] is the order of the first layer's buttons. */
class TemplateConfig(
    val layoutConfig: List<ButtonType>,
    val categories: List<UsercentricsCategory>,
    val services: List<UsercentricsService>,
)

class LayerTexts(
    val title: String,
    val message: String,
    val acceptAll: String,
    val deny: String,
    val more: String,
    val save: String,
    val back: String,
)

/**
 * Turns the reader's choice into stored consents and the response the layers report.
 */
class ConsentHandler(private val sdk: UsercentricsInstance2, private val controllerId: String, val texts: LayerTexts) {

    fun consents(): Map<String, Boolean> = sdk.getConsents().associate { it.templateId to it.status }

    fun acceptAll(): PredefinedUIResponse =
        save(UsercentricsUserInteraction.ACCEPT_ALL, sdk.getCMPData().services.associate { it.templateId to true })

    fun denyAll(): PredefinedUIResponse = save(UsercentricsUserInteraction.DENY_ALL, emptyMap())

    fun saveDecisions(decisions: Map<String, Boolean>): PredefinedUIResponse = save(UsercentricsUserInteraction.GRANULAR, decisions)

    /** Closing the layers decides nothing: the consents stay as they are. */
    fun close(): PredefinedUIResponse = PredefinedUIResponse(controllerId, sdk.getConsents(), UsercentricsUserInteraction.NO_INTERACTION)

    private fun save(interaction: UsercentricsUserInteraction, decisions: Map<String, Boolean>) =
        PredefinedUIResponse(controllerId, sdk.saveDecisions(interaction, decisions), interaction)
}
