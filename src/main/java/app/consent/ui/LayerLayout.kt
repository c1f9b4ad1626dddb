package app.consent.ui

/**
 * How the first layer is laid out; layerName is the name the SDK knows it by.
 */
enum class LayerLayout(val layerName: String) {
    Banner("BANNER"), Sheet("SHEET"), Full("FULL"), Popup("POPUP_CENTER");
}
