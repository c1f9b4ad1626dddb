/*
 * Hosts one shared JPWebView inside this frame's inflated layout, so a storage host can move the
 * web view from frame to frame. setRecyclerViewViewStorageView detaches any JPWebView already in
 * the layout root and detaches the incoming one from its old parent. It then pins the incoming
 * view to the root's four edges and adds it with a size computed for the current orientation.
 * getRecyclerViewViewStorageViewInterface finds it again by id.
 */
package dk.jp.android.features.webContent

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import activityutils.removeFromParent
import app.databinding.WebContentFrameBinding
import no.energiwatch.R
import app.viewstorage.StorageView
import app.viewstorage.ViewFactory
import app.viewstorage.ViewState
import app.viewstorage.ViewStorageHost

class JPWebContentFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr), ViewStorageHost {

    /**
     * Inflated and attached to this frame at construction, so the root exists before any
     * storage-view call.
     */
    private val binding = WebContentFrameBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Nothing to bind; the frame's content comes only from the storage view handed in.
     */
    override fun bindFactory(viewFactory: ViewFactory?, viewState: ViewState) = Unit
    override fun getRecyclerViewViewStorageViewInterface() = binding.root.findViewById<JPWebView>(R.id.web_content_webview)
    override fun setRecyclerViewViewStorageView(recyclerViewViewStorageViewInterface: StorageView) {
        val webViewContainer = binding.root
        (recyclerViewViewStorageViewInterface as? JPWebView)?.run {
            // Detach any web views already hosted before adding the new one
            if (webViewContainer.childCount > 0) {
                webViewContainer.children.forEach {
                    (it as? JPWebView)?.removeFromParent()
                }
            }

            this.removeFromParent()

            // ConstraintSet.clone takes a ConstraintLayout, so the binding root has to be one.
            val constraintSet = ConstraintSet()
            constraintSet.clone(webViewContainer)

            constraintSet.connect(id, ConstraintSet.START, webViewContainer.id, ConstraintSet.START)
            constraintSet.connect(id, ConstraintSet.END, webViewContainer.id, ConstraintSet.END)
            constraintSet.connect(id, ConstraintSet.TOP, webViewContainer.id, ConstraintSet.TOP)
            constraintSet.connect(id, ConstraintSet.BOTTOM, webViewContainer.id, ConstraintSet.BOTTOM)
            constraintSet.applyTo(webViewContainer)

            // From the computeLayoutSize result, offset becomes the minimum height and height
            // becomes the layout height; the width always matches the parent.
            val requestedWidth = computeLayoutSize(webViewContainer.resources.configuration.orientation)
            minimumHeight = requestedWidth.offset
            webViewContainer.addView(this, ViewGroup.LayoutParams.MATCH_PARENT, requestedWidth.height)
        }
    }
}
