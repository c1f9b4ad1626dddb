package webviewbase

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import app.viewstorage.StorageView
import app.viewstorage.ViewFactory
import viewstorage.MediaBlock

/**
 * A WebView kept in view storage: it takes its content from a [MediaBlock] and sizes itself per
 * orientation through [computeLayoutSize].
 */
abstract class BaseWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    WebView(context, attrs, defStyleAttr), StorageView {

    abstract fun computeLayoutSize(viewOrientation: Int): LayoutSize

    abstract fun getCachedContent(): MediaBlock?

    abstract fun setContent(content: MediaBlock): Boolean

    /**
     * Runs when the holder showing this view is attached to the window.
     */
    open fun handleOnViewAttachedToWindow() = Unit

    override fun attach() = handleOnViewAttachedToWindow()

    // Only media blocks carry web content; any other factory is refused.
    override fun setContent(viewFactory: ViewFactory?): Boolean =
        (viewFactory as? MediaBlock)?.let { setContent(it) } ?: false
}
