/*
 * Supplies the logo image view as a Function0; invoke looks up ucHeaderLogo through
 * UCSecondLayerHeader.G(header) rather than the header, every call.
 */
package ui.header

import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderLogoLazy(
    private val header: UCSecondLayerHeader,
) : Function0<UCImageView> {
    override fun invoke(): UCImageView {
        return UCSecondLayerHeader.G(header).findViewById(R.id.ucHeaderLogo)
    }
}
