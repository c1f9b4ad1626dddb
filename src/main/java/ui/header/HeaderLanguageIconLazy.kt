/*
 * Supplies the language icon image view as a Function0; invoke searches
 * UCSecondLayerHeader.G(header), not the header directly, for ucHeaderLanguageIcon each call.
 */
package ui.header

import com.usercentrics.sdk.ui.components.UCImageView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderLanguageIconLazy(
    private val header: UCSecondLayerHeader,
) : Function0<UCImageView> {
    override fun invoke(): UCImageView {
        return UCSecondLayerHeader.G(header).findViewById(R.id.ucHeaderLanguageIcon)
    }
}
