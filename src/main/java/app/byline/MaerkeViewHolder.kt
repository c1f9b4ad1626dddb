/*
 * Shows a single brand text for both MaerkeContent and AlternativeBylineContent in the same text
 * view. Any other content type leaves the view as it was. unbind clears any text selection.
 */
package app.byline

import android.view.View
import androidx.core.view.isVisible
import activityutils.clearSelection
import app.databinding.BrandBinding
import articleContent.FeatureFlags

class MaerkeViewHolder(view: View) : BylineViewHolder(view) {
    val binding = BrandBinding.bind(itemView)

    override fun bind2(content: BylineContent) {
        // Both branches make the view visible, set its text and apply the selectability flag in
        // the same way.
        if (content is MaerkeContent) {
            binding.brand.apply {
                isVisible = true
                text = content.maerke
                setTextIsSelectable(FeatureFlags.textSelectable.get())
            }
        } else if (content is AlternativeBylineContent) {
            binding.brand.apply {
                isVisible = true
                text = content.alternativeByline
                setTextIsSelectable(FeatureFlags.textSelectable.get())
            }
        }
    }

    override fun unbind() {
        binding.brand.clearSelection()
    }
}
