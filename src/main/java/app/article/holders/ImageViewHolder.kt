/*
 * Shows an image block with an optional caption, doing the real work only when the item view is
 * attached to a window. Bind just stores the block. The attach callback loads the small image,
 * sets or hides the caption, and sets a tap handler that adds a full-screen image fragment through
 * the activity's fragment manager.
 */
package app.article.holders

import android.graphics.drawable.PictureDrawable
import android.view.View
import activityutils.load
import activityutils.nullIfBlank
import app.databinding.ImageCaptionBinding
import quasatix.ImageBlock
import quasatix.ArticleContentItem
import dk.jp.android.features.imageView.ImageViewFragment

class ImageViewHolder(view: View) : ArticleContentHolder(view), View.OnAttachStateChangeListener {

    /**
     * Holds the last bound block, or null if that item was not an ImageBlock, in which case
     * bindImage does nothing.
     */
    private var item: ImageBlock? = null

    override fun bind(content: ArticleContentItem) {
        item = content as? ImageBlock
    }

    private fun bindImage() {
        item?.also {
            val binding = ImageCaptionBinding.bind(itemView)

            binding.image.load(it.imageItem.smallUrl)

            it.imageItem.caption?.nullIfBlank().let { caption ->
                if (caption != null) {
                    binding.txtCaption.text = caption
                    binding.txtCaption.visibility = View.VISIBLE
                } else {
                    binding.txtCaption.visibility = View.GONE
                }
            }

            itemView.setOnClickListener { _ ->
                if (binding.image.drawable is PictureDrawable) return@setOnClickListener

                val articleActivity = getArticleListActivity()
                val transaction = articleActivity?.supportFragmentManager?.beginTransaction()
                transaction?.add(ImageViewFragment.newInstance(it.imageItem), "FULLSCREEN_DIALOG_FRAGMENT_TAG")?.commit()
            }
        }
    }

    override fun onViewAttachedToWindow(v: View) {
        bindImage()
    }

    override fun onViewDetachedFromWindow(v: View) {
    }
}
