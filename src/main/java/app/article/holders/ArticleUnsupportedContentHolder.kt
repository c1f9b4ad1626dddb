/*
 * Shows a placeholder for content that cannot be rendered inline. It builds a Danish sentence
 * linking to the block's URL and naming its host. ArticleContentHtmlParser turns that sentence
 * into spanned text, and the view gets a movement method from createMovementMethod. Text selection
 * follows a feature flag read at each bind.
 */
package app.article.holders

import activityutils.clearSelection
import android.view.View
import quasatix.ArticleContentItem
import quasatix.UrlBlock
import app.databinding.UnsupportedContentItemBinding
import app.media.text.ArticleContentHtmlParser
import articleContent.FeatureFlags
import java.lang.ref.WeakReference

class ArticleUnsupportedContentHolder(view: View) : ArticleContentHolder(view) {

    companion object {
        val TAG = ArticleUnsupportedContentHolder::class.java.simpleName
    }

    private val binding = UnsupportedContentItemBinding.bind(itemView)

   private val linkifier = ArticleContentHtmlParser()

    override fun bind(content: ArticleContentItem) {
        // Non-UrlBlock content or a null httpUrl returns early and keeps the previous text.
        val url = (content as? UrlBlock)?.httpUrl ?: return
        val htmlFormattedUrl =
            "<a href=$url>Der er yderligere information/berigelse til historien, l\u00e6s historien p\u00e5 ${url.host}.</a>"

        binding.tvUnsupportedContentPlaceholder.setTextIsSelectable(FeatureFlags.textSelectable.get())
        binding.tvUnsupportedContentPlaceholder.text = htmlFormattedUrl.trim()
        // The parsed spans overwrite the raw string assigned just above.
        binding.tvUnsupportedContentPlaceholder.text =
            linkifier.toSpannedText(htmlFormattedUrl, WeakReference(binding.tvUnsupportedContentPlaceholder))
        binding.tvUnsupportedContentPlaceholder.movementMethod = createMovementMethod()
    }

    override fun unbind() {
        // Clears any text selection made while bound.
        binding.tvUnsupportedContentPlaceholder.clearSelection()
    }
}
