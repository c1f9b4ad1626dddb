/*
 * Supplies the content divider view as a Function0, found by id in the header on every invoke.
 */
package ui.header

import android.view.View
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderContentDividerLazy(
    private val header: UCSecondLayerHeader,
) : Function0<View> {
    override fun invoke(): View = header.findViewById(R.id.ucHeaderContentDivider)
}
