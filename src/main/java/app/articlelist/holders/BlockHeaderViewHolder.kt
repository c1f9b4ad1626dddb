package app.articlelist.holders

import android.view.View
import app.databinding.BlockHeaderBinding
import articlelist.HeaderArticleListContent

/**
 * Header of a template block or of the job ads: its text (or its string resource) and, where the
 * header has one, its tap action.
 */
class BlockHeaderViewHolder(itemView: View) : ArticleListViewHolder(itemView) {
    private val binding = BlockHeaderBinding.bind(itemView)

    fun bind(header: HeaderArticleListContent) {
        isExpanded = false
        binding.headerText.text = header.headerText ?: header.headerStringRes?.let { itemView.context.getString(it) }
        val onClick = header.onClick
        itemView.setOnClickListener(onClick?.let { View.OnClickListener { onClick() } })
        itemView.isClickable = onClick != null
    }
}
