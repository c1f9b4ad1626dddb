/*
 * Supplies the links FlexboxLayout as a Function0, finding ucHeaderLinks in the header itself on
 * each invoke.
 */
package ui.header

import com.google.android.flexbox.FlexboxLayout
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderLinksLazy(
    private val header: UCSecondLayerHeader,
) : Function0<FlexboxLayout> {
    override fun invoke(): FlexboxLayout = header.findViewById(R.id.ucHeaderLinks)
}
