/*
 * Fills the byline row from an AuthorBlock. Exactly one source wins, in this order: lead, then
 * alternativeByline, then the authors list if any author has a non-blank name. Its items go into a
 * fresh BylineAdapter, and when no source applies the whole byline is hidden. When
 * AppConfig.authorsFlag is false, the authors become one combined AuthorsContent plus an image;
 * when it is true, each author gets an AuthorContent.
 */
package app.article.holders

import activityutils.loadArticleImage
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import androidx.recyclerview.widget.LinearLayoutManager
import app.byline.AlternativeBylineContent
import app.byline.AuthorContent
import app.byline.AuthorsContent
import app.byline.BylineAdapter
import app.byline.BylineContent
import app.byline.MaerkeContent
import app.databinding.BylineBinding
import quasatix.ArticleContentItem
import quasatix.AuthorBlock
import config.AppConfig

class BylineViewHolder(view: View) : ArticleContentHolder(view) {
  private val binding = BylineBinding.bind(itemView)

  override fun unbind() {
    val adapter = binding.rwAuthorsByline.adapter as? BylineAdapter
    adapter?.unbindAllHolders()
  }

  override fun bind(content: ArticleContentItem) {
    // Throws ClassCastException for any other item type.
    val authors = (content as AuthorBlock)

    val crossPublishingByline = !AppConfig.authorsFlag

    // Shown again first, since a recycled holder may still be hidden from an earlier bind.
    binding.bylineContainer.visibility = VISIBLE
    binding.divBylineTop.visibility = VISIBLE
    binding.divBylineBottom.visibility = VISIBLE
    binding.rwAuthorsByline.layoutManager = LinearLayoutManager(itemView.context)
    binding.rwAuthorsByline.adapter = BylineAdapter()

    val bylineContent = mutableListOf<BylineContent>()
    binding.rwAuthorsByline.visibility = VISIBLE

    // Each branch's let yields a non-null Boolean or Unit, so a branch is taken exactly when its
    // source is non-null. Example: lead and alternativeByline null, authors named "" and "Ann" →
    // every author is added, the blank one too.
    val visible = if (authors.lead?.let {
        bylineContent.add(MaerkeContent(it))
      } != null) {
      true
    } else if (authors.alternativeByline?.let {
        bylineContent.add(AlternativeBylineContent(it))
      } != null) {
      true
    } else if (authors.authors?.firstOrNull { it.fullName.isNullOrBlank().not() }?.let {
        if (crossPublishingByline) {
          bylineContent.add(AuthorsContent(authors.authors))
        } else {
          authors.authors.forEach { author ->
            bylineContent.add(AuthorContent(author))
          }
        }
      } != null) {
      true
    } else {
      false
    }

    if (visible) {
      if (crossPublishingByline) {
        binding.imgCrossPublishedByline.loadArticleImage(authors.imageUrl)
      }
      val adapter = binding.rwAuthorsByline.adapter as? BylineAdapter
      if (adapter != null) {
        adapter.content = bylineContent
        adapter.notifyDataSetChanged()
        return
      }
    }
    binding.divBylineTop.visibility = GONE
    binding.rwAuthorsByline.visibility = GONE
    binding.divBylineBottom.visibility = GONE
    binding.bylineContainer.visibility = GONE
  }
}
