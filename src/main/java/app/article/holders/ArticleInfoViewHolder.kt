/*
 * Binds a quote block to a quote-and-source layout. The quote HTML becomes spanned, clickable
 * text, the source is set as plain text, and both views follow the text-selection flag.
 */
package app.article.holders

import android.view.View
import app.media.text.ArticleContentHtmlParser
import app.databinding.SourceTextBinding
import quasatix.ArticleContentItem
import quasatix.QuoteBlock
import articleContent.FeatureFlags
import java.lang.ref.WeakReference

class ArticleInfoViewHolder(view: View) : ArticleContentHolder(view) {

    private val htmlFormatter = ArticleContentHtmlParser()

    override fun bind(content: ArticleContentItem) {
        val binding = SourceTextBinding.bind(itemView)

        // The cast throws if the item is not a QuoteBlock, and a null quote leaves the text view
        // empty.
        val quoteBlock = content as QuoteBlock
        binding.text.text = quoteBlock.quote?.let {
            htmlFormatter.toSpannedText(it, WeakReference(binding.text))
        }
        binding.source.text = quoteBlock.source

        binding.text.movementMethod = createMovementMethod()

        binding.text.setTextIsSelectable(FeatureFlags.textSelectable.get())
        binding.source.setTextIsSelectable(FeatureFlags.textSelectable.get())
    }
}
