/*
 * Shows a video link as a thumbnail with an optional caption. Tapping anywhere on the item asks
 * the article list activity to start the video at the link's url.
 */
package app.article.holders

import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import app.databinding.VideoBinding
import activityutils.load
import activityutils.nullIfBlank
import activityutils.toVisibility
import articleContent.FeatureFlags
import quasatix.ArticleContentItem
import quasatix.LinkBlock
import no.energiwatch.R

class VideoViewHolder(view: View) : ArticleContentHolder(view) {

    override fun bind(content: ArticleContentItem) {
        val binding = VideoBinding.bind(itemView)

        val media = content as LinkBlock
        val thumbUrl = media.imageUrl?.nullIfBlank()
        // A blank or missing image URL falls back to a bundled empty-preview drawable. If that
        // drawable cannot be loaded, whatever image the view already held stays.
        if (thumbUrl != null) {
            binding.imgThumb.load(thumbUrl)
        } else {
            val emptyVideoDrawable = AppCompatResources.getDrawable(itemView.context, R.drawable.video_preview_empty)
            if (emptyVideoDrawable != null) {
                binding.imgThumb.setImageDrawable(emptyVideoDrawable)
            }
        }

        // If no article list activity is found, the tap does nothing.
        itemView.setOnClickListener { _ ->
            getArticleListActivity()?.startVideo(media.url)
        }

        binding.tvTitle.visibility = media.caption.isNullOrBlank().not().toVisibility()

        binding.tvTitle.text = media.caption

        binding.tvTitle.setTextIsSelectable(FeatureFlags.textSelectable.get())
    }

    companion object {
        val TAG: String = VideoViewHolder::class.java.simpleName
    }
}
