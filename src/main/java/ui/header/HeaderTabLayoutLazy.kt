/*
 * Supplies the header's TabLayout as a Function0; each invoke searches the header for
 * ucHeaderTabLayout anew and keeps no reference.
 */
package ui.header

import com.google.android.material.tabs.TabLayout
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderTabLayoutLazy(
    private val header: UCSecondLayerHeader,
) : Function0<TabLayout> {
    override fun invoke(): TabLayout = header.findViewById(R.id.ucHeaderTabLayout)
}
