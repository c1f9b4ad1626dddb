/*
 * Fills the article header: a title, a teaser, and a publication line built from the published
 * time, update info and lock state. The teaser HTML is parsed and trimmed, and it is hidden when
 * it ends up empty. Unbind clears selections that the text-selection flag allows.
 */
package app.article.holders

import android.view.View
import activityutils.formatPublicationInfo
import activityutils.clearSelection
import activityutils.toVisibility
import activityutils.trimSpanned
import androidx.core.text.HtmlCompat
import app.databinding.ArticleItemBinding
import articleContent.FeatureFlags
import quasatix.ArticleContentItem
import quasatix.ArticleMetaBlock

class TextItemViewHolder(view: View) : ArticleContentHolder(view) {

    private val binding = ArticleItemBinding.bind(view)

    override fun bind(content: ArticleContentItem) {
        val meta = content as ArticleMetaBlock

        binding.publicationInformation.text = binding.publicationInformation.formatPublicationInfo(meta.publishedTime, meta.updateInfo, meta.locked)
        // Hidden when formatPublicationInfo yields no visible text.
        binding.publicationInformation.visibility = (!binding.publicationInformation.text.isNullOrBlank()).toVisibility()
        // An empty trimmed teaser becomes null, which hides the view and, through the elvis, sets
        // empty text. For example, a teaser of "<p> </p>" ends up hidden.
        binding.tvTeaser.text = meta.teaser?.let { HtmlCompat.fromHtml(it, 0) }?.trimSpanned()?.takeIf { it.isNotEmpty() }.also {
            if (it != null) binding.tvTeaser.visibility = View.VISIBLE
            else binding.tvTeaser.visibility = View.GONE
        } ?: ""

        binding.tvTitle.text = meta.title

        binding.publicationInformation.setTextIsSelectable(FeatureFlags.textSelectable.get())
        binding.tvTeaser.setTextIsSelectable(FeatureFlags.textSelectable.get())
        binding.tvTitle.setTextIsSelectable(FeatureFlags.textSelectable.get())
    }

    override fun unbind() {
        binding.publicationInformation.clearSelection()
        binding.tvTeaser.clearSelection()
        binding.tvTitle.clearSelection()
    }
}
