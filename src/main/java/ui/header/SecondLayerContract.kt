/*
 * Declares what a second-layer consent view exposes: setters for layout and version, read-only
 * identity, language, text, theme and banner properties, plus adding services and reset.
 */
package ui.header

import consent.Language
import consent.UiLayout
import consent.ConsentService
import app.consent.ui.Image
import theme.Theme

interface SecondLayerContract {
    fun setLayout(layout: UiLayout)

    val isVisible: Boolean

    val id: String

    val contentDescription: String

    fun setVersion(version: String)

    val language: Language

    val title: String

    val description: String

    val theme: Theme

    fun addService(service: ConsentService)

    fun reset()

    val services: List<ConsentService>

    val bannerSettings: Image
}
