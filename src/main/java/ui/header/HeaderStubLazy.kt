/*
 * Supplies the header's ViewStub as a Function0, found by ucHeaderStub in the header on each
 * invoke.
 */
package ui.header

import android.view.ViewStub
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderStubLazy(
    private val header: UCSecondLayerHeader,
) : Function0<ViewStub> {
    override fun invoke(): ViewStub = header.findViewById(R.id.ucHeaderStub)
}
