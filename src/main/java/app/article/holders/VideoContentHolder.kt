/*
 * Shows a video row from a VideoBlock. The primary top image, or else the first, gives the
 * thumbnail and caption, and a placeholder drawable is shown when there is none. Tapping the
 * thumbnail's container passes video.iPhoneUrl to the ArticleListActivity.
 */
package app.article.holders

import activityutils.clearSelection
import activityutils.load
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import app.databinding.VideoBinding
import articleContent.FeatureFlags
import quasatix.VideoBlock
import no.energiwatch.R
import topimages.toTopImagesList

class VideoContentHolder(view: View) : ArticleContentHolder(view) {
  private val binding = VideoBinding.bind(itemView)

  override fun bind(content: quasatix.ArticleContentItem) {
    // Throws ClassCastException for any other item type.
    val progressiveImageItem = content as VideoBlock
    val url: String? = progressiveImageItem.video?.iPhoneUrl

    val list = progressiveImageItem.topImages?.toTopImagesList()
    var found = false
    list?.let { list ->
      list.find { it.primary } ?: list.firstOrNull()
    }?.let { topImagesItem ->
      binding.imgThumb.load(topImagesItem.small?.url)
      val caption: String? = topImagesItem.imageCaption
      binding.tvTitle.apply {
        // A blank or null caption hides the title.
        visibility = if (caption.isNullOrBlank()) View.GONE else View.VISIBLE
        text = caption
        setTextIsSelectable(FeatureFlags.textSelectable.get())
      }
      found = true
    }

    if (!found) {
      AppCompatResources.getDrawable(itemView.context, R.drawable.video_preview_empty)
        ?.let {
          binding.imgThumb.setImageDrawable(it)
        }
    }

    (binding.imgThumb.parent as? ViewGroup)?.apply {
      // Set on the parent so the whole container reacts to taps; skipped if that parent is not a
      // ViewGroup.
      setOnClickListener { view: View -> openVideo(url, view) }
    }
  }

  override fun unbind() {
    binding.tvTitle.clearSelection()
  }

  /**
   * Does nothing when the URL is null or getArticleListActivity returns null.
   */
  private fun openVideo(url: String?, view: View) {
    url ?: return
    getArticleListActivity()?.startVideo(url)
  }
}
