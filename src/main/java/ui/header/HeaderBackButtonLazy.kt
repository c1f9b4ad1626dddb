/*
 * Supplies the back button image view as a Function0; invoke searches the result of
 * UCSecondLayerHeader.G(header) for ucHeaderBackButton on every call.
 */
package ui.header

import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderBackButtonLazy(
    private val header: UCSecondLayerHeader,
) : Function0<UCImageView> {
    override fun invoke(): UCImageView {
        return UCSecondLayerHeader.G(header).findViewById(R.id.ucHeaderBackButton)
    }
}
