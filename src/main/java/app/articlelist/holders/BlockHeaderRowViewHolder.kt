/*
 * Binds a date header. It resets the expand flag, sets the text and applies the zone colours
 * through bindZoneColors, which also restores the layout's text colour when the zone has none.
 */
package app.articlelist.holders

import android.view.View
import app.databinding.HeaderTextBinding
import articlelist.HeaderArticleListContent

/**
 * Date row above the latest news of one day.
 */
class BlockHeaderRowViewHolder(itemView: View) : ArticleListViewHolder(itemView) {
    private val binding = HeaderTextBinding.bind(itemView)

    fun bind(header: HeaderArticleListContent) {
        isExpanded = false
        binding.headerText.text = header.headerText
        bindZoneColors(itemView, binding.headerText, header)
    }
}
