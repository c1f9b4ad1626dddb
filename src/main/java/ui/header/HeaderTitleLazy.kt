/*
 * Supplies the title text view as a Function0, looked up by ucHeaderTitle in the header on every
 * invoke.
 */
package ui.header

import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderTitleLazy(
    private val header: UCSecondLayerHeader,
) : Function0<UCTextView> {
    override fun invoke(): UCTextView = header.findViewById(R.id.ucHeaderTitle)
}
