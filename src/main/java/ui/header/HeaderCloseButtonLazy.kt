/*
 * Supplies the close button image view as a Function0; each invoke searches the header itself for
 * ucHeaderCloseButton, with no caching.
 */
package ui.header

import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderCloseButtonLazy(
    private val header: UCSecondLayerHeader,
) : Function0<UCImageView> {
    override fun invoke(): UCImageView = header.findViewById(R.id.ucHeaderCloseButton)
}
