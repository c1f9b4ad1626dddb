/*
 * Rebuilds a list block as one inflated row per item inside a single container. Rows of ordered
 * lists are numbered, and rows of unordered lists get a bullet drawable. Each row's HTML becomes
 * spanned, clickable text.
 */
package app.article.holders

import android.view.View
import app.databinding.ListItemBinding
import app.databinding.SingleRootBinding
import app.media.text.ArticleContentHtmlParser
import quasatix.ArticleContentItem
import quasatix.ListBlock
import java.lang.ref.WeakReference
import no.energiwatch.R

class ContentListViewHolder(view: View) : ArticleContentHolder(view) {

    private val htmlFormatter = ArticleContentHtmlParser()

    override fun bind(content: ArticleContentItem) {
        val listLayout = SingleRootBinding.bind(itemView).root

        // Rows from an earlier bind are dropped first, so a recycled holder does not stack old
        // rows under the new ones.
        listLayout.removeAllViews()

        val listBlock = content as ListBlock
        val listItems = listBlock.listOfListItems

        listItems.forEach { listItemElement ->
            val listItemView = View.inflate(
                itemView.context,
                R.layout.article_content_list_element,
                null)
            listLayout.addView(listItemView)
            val listItemBinding = ListItemBinding.bind(listItemView)
            if (listBlock.ordered) {
                // Numbers start at 1 from the position that indexOf finds, so the third item gets
                // the label "3.".
                val index = listItems.indexOf(listItemElement) + 1
                listItemBinding.listItemIdentifier.text = "$index."
            } else {
                listItemBinding.listItemIdentifier.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_bullet, 0, 0, 0)
            }

            listItemBinding.listItemText.text = htmlFormatter.toSpannedText(listItemElement.html(), WeakReference(listItemBinding.listItemText))
            listItemBinding.listItemText.movementMethod = createMovementMethod()
        }
    }
}
