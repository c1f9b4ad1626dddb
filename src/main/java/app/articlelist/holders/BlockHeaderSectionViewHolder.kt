package app.articlelist.holders

import android.content.res.ColorStateList
import android.graphics.Color
import android.view.View
import activityutils.SectionColors
import app.databinding.BlockHeaderBinding
import articlelist.HeaderArticleListContent
import java.util.WeakHashMap

/**
 * Header of a front page zone, in the zone's header colours.
 */
class BlockHeaderSectionViewHolder(itemView: View) : ArticleListViewHolder(itemView) {
    private val binding = BlockHeaderBinding.bind(itemView)

    fun bind(header: HeaderArticleListContent) {
        isExpanded = false
        binding.headerText.text = header.headerText
        binding.headerText.visibility = if (header.headerText == null) View.GONE else View.VISIBLE
        bindZoneColors(itemView, binding.headerText, header)
    }
}

private val layoutTextColors = WeakHashMap<android.widget.TextView, ColorStateList>()

/**
 * Background from the zone's headerColor and text from its headerFontColor; without them the row
 * is transparent and the text keeps the layout's colour.
 */
internal fun bindZoneColors(row: View, text: android.widget.TextView, header: HeaderArticleListContent) {
    val metadata = header.zoneMetadata
    row.setBackgroundColor(metadata?.headerColor?.let { SectionColors.resolveColor(it, true) } ?: Color.TRANSPARENT)
    val layoutColors = layoutTextColors.getOrPut(text) { text.textColors }
    val fontColor = metadata?.headerFontColor
    if (fontColor != null) text.setTextColor(SectionColors.resolveColor(fontColor, true)) else text.setTextColor(layoutColors)
}
