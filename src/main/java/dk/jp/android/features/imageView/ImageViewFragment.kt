/*
 * Full-screen dialog that shows one zoomable image and shows its caption in an indefinite
 * snackbar. newInstance stores an ImageItem in the arguments, and onCreate restores it into a
 * lateinit field. onCreateView loads the big URL as HTTPS, and onStart shows the caption. Tapping
 * the image toggles the caption, and the close button leaves full screen. Because imageItem is
 * read in onCreateView and onStart, the fragment needs arguments that hold an item, or those reads
 * throw.
 */
package dk.jp.android.features.imageView

import activityutils.nullIfBlank
import activityutils.toHttpsUri
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.databinding.ImageViewBinding
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.github.piasy.biv.BigImageViewer
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.github.piasy.biv.view.ImageViewFactory
import com.google.android.material.snackbar.Snackbar
import dk.jp.android.utils.FullscreenDialogFragment
import no.energiwatch.R
import java.lang.ref.WeakReference

/**
 * A [DialogFragment] that will contain an image view and
 * its optional caption.
 */
class ImageViewFragment : FullscreenDialogFragment() {

    companion object {
        private const val IMAGE_ITEM_BUNDLE_KEY = "IMAGE_ITEM_BUNDLE_KEY"
        /**
         * Arguments survive fragment recreation, so the item is restored in onCreate each time.
         */
        fun newInstance(imageItem: ImageItem): ImageViewFragment {
            val fragment = ImageViewFragment()
            val bundle = Bundle()
            bundle.putParcelable(IMAGE_ITEM_BUNDLE_KEY, imageItem)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var imageItem: ImageItem
    private var snackbarRef: WeakReference<Snackbar>? = null
    private var binding: ImageViewBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets up the image viewer library with a Glide loader bound to the application context
        // before any image view is created.
        BigImageViewer.initialize(GlideImageLoader.with(requireContext().applicationContext))

        val bundle = arguments ?: return
        // From API 33 the typed getParcelable overload is used, and older versions use the untyped
        // one.
        val item = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(IMAGE_ITEM_BUNDLE_KEY, ImageItem::class.java)
        } else {
            bundle.getParcelable<ImageItem>(IMAGE_ITEM_BUNDLE_KEY)
        }
        // If no item is found, imageItem stays uninitialised.
        item?.let { imageItem = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = ImageViewBinding.inflate(inflater, container, false).also { b ->
            with(b) {
                // Uses the subclass below, so tiles get a fixed background colour.
                bigImageView.setImageViewFactory(StillImageViewFactory())
                bigImageView.setInitScaleType(SubsamplingScaleImageView.SCALE_TYPE_CUSTOM)
                // A null URL or a failed conversion leaves the viewer empty.
                val uri = imageItem.bigUrl?.toHttpsUri()
                if (uri != null) bigImageView.showImage(uri)
                bigImageView.setOnClickListener(::onCaptionClick)

                closeButton.setOnClickListener(::onCloseClick)
            }
        }
        return binding?.root
    }

    private fun onCaptionClick(view: View) {
        // The let block returns Unit, so the elvis branch runs only when no live snackbar is
        // referenced. A first tap shows the caption, and a second tap dismisses it.
        snackbarRef?.get()?.let {
            it.dismiss()
            snackbarRef = null
        } ?: showCaptionSnackbar(imageItem.caption)
    }

    private fun onCloseClick(@Suppress("UNUSED_PARAMETER") view: View) {
        closeFullscreen()
    }

    /**
     * Any previous caption snackbar is dismissed before a new one is made, so only one is ever
     * shown.
     */
    private fun showCaptionSnackbar(caption: String?) {
        // Dismiss potential overruling snackbar
        snackbarRef?.get()?.dismiss()
        snackbarRef = null
        createCaptionSnackbar(caption)
        snackbarRef?.get()?.show() // Show snackbar if one exists.
    }

    /**
     * A null, empty or blank caption, or a destroyed view, creates nothing and leaves snackbarRef
     * null.
     */
    private fun createCaptionSnackbar(caption: String?) {
        caption
            ?.trim()
            ?.nullIfBlank()
            ?.also { captionText ->
                val layout = binding?.root ?: return
                // LENGTH_INDEFINITE keeps the caption on screen until it is dismissed.
                snackbarRef = WeakReference(
                    Snackbar.make(
                        layout,
                        captionText,
                        Snackbar.LENGTH_INDEFINITE
                    ).apply {
                        view
                            .apply {
                                setBackgroundColor(ContextCompat.getColor(context, R.color.imageCaption_background))
                                // Longer captions are cut off at five lines.
                                findViewById<TextView>(R.id.snackbar_text).maxLines = 5
                            }
                    }
                )
            }
    }

    override fun onDestroyView() {
        // Cancels pending image loads before the binding is released.
        BigImageViewer.imageLoader().cancelAll()
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // The caption is shown again each time the fragment starts.
        showCaptionSnackbar(imageItem.caption)
    }

    class StillImageViewFactory : ImageViewFactory() {

        /**
         * Only the tile background colour differs from the library's default still image view.
         */
        override fun createStillImageView(context: Context): SubsamplingScaleImageView =
            super.createStillImageView(context).apply {
                setTileBackgroundColor(ContextCompat.getColor(this.context, R.color.whiteNoAlpha))
            }
    }
}
