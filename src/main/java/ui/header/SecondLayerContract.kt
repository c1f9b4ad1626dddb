package ui.header

import consent.Language
import consent.Layout
import consent.Service
import app.consent.ui.Image2
import theme.Theme

/**
 * Every property is read-only here; changes go only through setLayout, setVersion, addService and
 * reset.
 */
interface SecondLayerContract {
    fun setLayout(layout: Layout)

    val isVisible: Boolean

    val id: String

    val contentDescription: String

    fun setVersion(version: String)

    val language: Language

    val title: String

    val description: String

    val theme: Theme

    fun addService(service: Service)

    fun reset()

    val services: List<Service>

    val bannerSettings: Image2
}
