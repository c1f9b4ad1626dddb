/*
 * Supplies the read-more text view as a Function0; invoke finds ucHeaderReadMore directly in the
 * header on every call.
 */
package ui.header

import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderReadMoreLazy(
    private val header: UCSecondLayerHeader,
) : Function0<UCTextView> {
    override fun invoke(): UCTextView = header.findViewById(R.id.ucHeaderReadMore)
}
