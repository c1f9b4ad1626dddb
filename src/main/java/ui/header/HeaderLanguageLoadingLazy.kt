/*
 * Supplies the language loading progress bar as a Function0; every invoke looks up
 * ucHeaderLanguageLoading in the result of UCSecondLayerHeader.G(header).
 */
package ui.header

import android.widget.ProgressBar
import com.usercentrics.sdk.ui.secondLayer.component.header.UCSecondLayerHeader
import no.energiwatch.R

internal class HeaderLanguageLoadingLazy(
    private val header: UCSecondLayerHeader,
) : Function0<ProgressBar> {
    override fun invoke(): ProgressBar {
        return UCSecondLayerHeader.G(header).findViewById(R.id.ucHeaderLanguageLoading)
    }
}
