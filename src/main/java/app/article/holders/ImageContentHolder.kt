/*
 * Shows an article's top image with an optional caption. bind only stores the TopImagesBlock;
 * drawing happens in updateImage, run from onViewAttachedToWindow. It picks the primary top image,
 * else the first, takes its big or small URL according to a boolean resource, hides the row when
 * no URL remains and opens a fullscreen ImageViewFragment on tap.
 */
package app.article.holders

import activityutils.clearSelection
import activityutils.load
import activityutils.nullIfBlank
import activityutils.toVisibility
import android.view.View
import app.databinding.ImageContentBinding
import articleContent.FeatureFlags
import quasatix.TopImagesBlock
import dk.jp.android.features.imageView.ImageItem
import dk.jp.android.features.imageView.ImageViewFragment
import no.energiwatch.R
import topimages.toTopImagesList

class ImageContentHolder(view: View) : ArticleContentHolder(view), View.OnAttachStateChangeListener {
  private val binding = ImageContentBinding.bind(itemView)

  /**
   * Null before binding or after binding another item type, which makes updateImage return early.
   */
  private var content: TopImagesBlock? = null

  override fun bind(content: quasatix.ArticleContentItem) {
    this.content = content as? TopImagesBlock
  }

  override fun unbind() {
    binding.tvImageCaption.clearSelection()
  }

  override fun onViewAttachedToWindow(v: View) {
    updateImage()
  }

  override fun onViewDetachedFromWindow(v: View) {
  }

  fun updateImage() {
    val progressiveImageItem = (content ?: return)
    binding.tvImageCaption.setTextIsSelectable(FeatureFlags.textSelectable.get())
    val topImage = progressiveImageItem.topImages?.toTopImagesList()?.let { list ->
      list.find { it.primary } ?: list.firstOrNull()
    }?.let { topImagesItem ->
      ImageItem(
        topImagesItem.small?.url,
        topImagesItem.big?.url,
        topImagesItem.imageCaption
      )
    }
    // A blank caption counts as none and hides the caption view.
    val caption = topImage?.caption?.nullIfBlank()
    binding.tvImageCaption.text = caption
    binding.tvImageCaption.visibility = (caption != null).toVisibility()

    val resourceExists = itemView.resources.getBoolean(R.bool.useBigImageInArticleView)
    val url = if (resourceExists) topImage?.bigUrl else topImage?.smallUrl
    val imageUrl = url?.nullIfBlank()
    val visible = imageUrl != null
    // With a blank or missing URL the entire row is hidden, caption included.
    itemView.visibility = visible.toVisibility()
    binding.img.load(imageUrl)
    if (topImage != null) {
      itemView.setOnClickListener { view: View ->
        openFullscreenImage(topImage, view)
      }
    }
  }

  /**
   * Does nothing when getArticleListActivity returns null.
   */
  private fun openFullscreenImage(item: ImageItem, view: View) {
    getArticleListActivity()?.let { activity ->
      activity.supportFragmentManager.beginTransaction()
        .add(ImageViewFragment.newInstance(item), "FULLSCREEN_DIALOG_FRAGMENT_TAG")
        .commit()
    }
  }
}
