package banner

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import theming.UiTheme

/** The consent layer's outer view, shown in the dialog, and its entry and exit. */
interface BannerLayer {
    val view: View

    fun prepare()

    fun setDismissCallback(callback: () -> Unit)
}

class BannerLayerImpl(
    context: Context,
    theme: UiTheme,
    customOverlayColor: Int?,
    private val parentLayout: ViewGroup,
    private val isSlideTransitionEnabled: Boolean,
) : BannerLayer {

    override val view: View = FrameLayout(context).apply {
        setBackgroundColor(customOverlayColor ?: theme.backgroundColor)
        addView(parentLayout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    /** Shows the layer; the banner slides up from the bottom. */
    override fun prepare() {
        parentLayout.visibility = View.VISIBLE
        if (isSlideTransitionEnabled) {
            parentLayout.translationY = parentLayout.resources.displayMetrics.heightPixels.toFloat()
            parentLayout.animate().translationY(0f).start()
        }
    }

    /** Hides the layer, then calls [callback]; the banner slides down first. */
    override fun setDismissCallback(callback: () -> Unit) {
        if (isSlideTransitionEnabled) {
            parentLayout.animate().translationY(parentLayout.height.toFloat()).withEndAction(callback).start()
        } else {
            callback()
        }
    }
}
