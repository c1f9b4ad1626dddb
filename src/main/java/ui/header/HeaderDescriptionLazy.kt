/*
 * Supplies the description text view as a Function0; invoke finds ucHeaderDescription directly
 * inside the header on each call.
 */
package ui.header

import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderDescriptionLazy(
    private val header: UCSecondLayerHeader,
) : Function0<UCTextView> {
    override fun invoke(): UCTextView = header.findViewById(R.id.ucHeaderDescription)
}
