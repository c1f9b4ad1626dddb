package listeners

import app.consent.ui.UsercentricsInstance2

/** Binds the shown consent layers to the SDK instance they store the choice in. */
class PredefinedUiListener(val sdk: UsercentricsInstance2)
