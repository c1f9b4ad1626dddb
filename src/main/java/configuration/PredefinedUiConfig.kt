package configuration

/** The settings id and the layout name ([style]) the consent layers are loaded for. */
data class PredefinedUiConfig(val settingsId: String, val style: String)
