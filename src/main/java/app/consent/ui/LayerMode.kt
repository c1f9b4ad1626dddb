/*
 * Which banner layers are enabled; BannerController uses BOTH when unset.
 */
package app.consent.ui

enum class LayerMode {
    FIRST_LAYER_ONLY,
    SECOND_LAYER_ONLY,
    BOTH,
    NONE
}
