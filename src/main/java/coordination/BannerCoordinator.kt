package coordination

import app.consent.ui.UsercentricsConsentUserResponse

/**
 * Events of the consent layers: the reader's response, a tapped link, and the step to the second layer.
 */
interface BannerCoordinator {
    fun onConsentResponse(response: UsercentricsConsentUserResponse?)

    fun onUrlClicked(url: String?)

    fun onInitialState(initialState: LayerEventListener)
}

/** Given to the second layer; its back button returns to the first layer. */
fun interface LayerEventListener {
    fun onBack()
}
