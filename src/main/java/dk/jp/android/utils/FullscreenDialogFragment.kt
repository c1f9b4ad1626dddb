/*
 * Full-screen dialog that shows a custom view handed over by a WebChromeClient, given as a
 * FrameLayout plus its callback. The container is moved into the inflated ConstraintLayout once
 * the view is created. A back press or closeFullscreen removes the fragment and reports the custom
 * view hidden. onDetach also reports it if the callback is still set.
 */
package dk.jp.android.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.DialogFragment
import activityutils.scaleAndSetLanguageContext
import dk.jp.android.features.articleList.ArticleListActivity
import no.energiwatch.R

open class FullscreenDialogFragment : AppCompatDialogFragment() {

    private var customViewCallback: WebChromeClient.CustomViewCallback? = null
    private var customViewContainer: FrameLayout? = null

    override fun onAttach(context: Context) {
        // The context is wrapped by scaleAndSetLanguageContext before the fragment sees it.
        super.onAttach(context.scaleAndSetLanguageContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The style must be set before super.onCreate so that the dialog created later uses it.
        setStyle(
            DialogFragment.STYLE_NO_TITLE,
            android.R.style.Theme_Black_NoTitleBar_Fullscreen
        )
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return object :
            AppCompatDialog(requireActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun onAttachedToWindow() {
                super.onAttachedToWindow()
                // Registered with the dialog as lifecycle owner once it is on screen, so a back
                // press closes the fullscreen view and the callback goes away with the dialog.
                requireActivity().onBackPressedDispatcher.addCallback(this, BackPressCallback(this@FullscreenDialogFragment))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_fullscreen_dialog, container, false)
    }

    override fun onDetach() {
        // Tells the web view to leave custom-view mode if closeFullscreen has not already done so.
        customViewCallback?.onCustomViewHidden()
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only when a container was set and the root is a ConstraintLayout; existing children
        // are cleared so the container is the only child and fills the parent.
        customViewContainer?.apply {
            (view as? ConstraintLayout)?.run {
                removeAllViews()
                // ConstraintSet needs an id on every child, and a web view's custom view has none.
                if (this@apply.id == View.NO_ID) this@apply.id = View.generateViewId()
                addView(this@apply, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                val constraintSet = ConstraintSet()
                constraintSet.clone(this)

                constraintSet.connect(this@apply.id, ConstraintSet.START, this@FullscreenDialogFragment.id, ConstraintSet.START)
                constraintSet.connect(this@apply.id, ConstraintSet.END, this@FullscreenDialogFragment.id, ConstraintSet.END)
                constraintSet.connect(this@apply.id, ConstraintSet.TOP, this@FullscreenDialogFragment.id, ConstraintSet.TOP)
                constraintSet.connect(this@apply.id, ConstraintSet.BOTTOM, this@FullscreenDialogFragment.id, ConstraintSet.BOTTOM)
                constraintSet.applyTo(this)
            }
        }
    }

    fun closeFullscreen() {
        getArticleListActivity()?.run {
            // Does nothing unless hosted by ArticleListActivity; nulling the callback after
            // notifying keeps onDetach from reporting the view hidden a second time.
            supportFragmentManager.beginTransaction().remove(this@FullscreenDialogFragment).commit()
            customViewCallback?.onCustomViewHidden()
            customViewCallback = null
        }

    }

    fun getArticleListActivity(): ArticleListActivity? = activity as? ArticleListActivity

    companion object Factory {


        /**
         * Keeps the container and callback in plain fields, not in the arguments bundle.
         */
        fun newInstance(
            frameLayout: FrameLayout,
            callback: WebChromeClient.CustomViewCallback?
        ) =
            FullscreenDialogFragment().apply {
                setCustomViewContainer(frameLayout)
                setCustomViewCallback(callback)

            }
    }


    fun setCustomViewCallback(customViewCallback: WebChromeClient.CustomViewCallback?) {
        this.customViewCallback = customViewCallback
    }

    fun setCustomViewContainer(customViewContainer: FrameLayout?) {
        this.customViewContainer = customViewContainer
    }
}
