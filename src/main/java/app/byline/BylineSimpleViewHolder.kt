/*
 * Joins the trimmed full names of several authors into one text view. AppConfig.legacyByline picks
 * the style: legacy puts one name per line with no prefix, and otherwise the names follow the
 * byline_prefix string and are joined with commas.
 */
package app.byline

import android.view.View
import androidx.core.view.isVisible
import activityutils.clearSelection
import activityutils.nullIfBlank
import config.AppConfig
import app.databinding.SimpleBylineBinding
import articleContent.FeatureFlags
import no.energiwatch.R

class BylineSimpleViewHolder(view: View) : BylineViewHolder(view) {
    val binding = SimpleBylineBinding.bind(itemView)

    override fun bind2(content: BylineContent) {
        val authors = (content as AuthorsContent).authors

        val prefix = when (AppConfig.legacyByline) {
            true -> ""
            false -> "${itemView.context.getString(R.string.byline_prefix)} "
        }
        val separator = when (AppConfig.legacyByline) {
            true ->  "\n"
            false -> ", "
        }

        // For example, names "A ", null and "B" become "<prefix> A, B", because null names are
        // dropped. The view is changed only when nullIfBlank returns a non-null value.
        authors.mapNotNull { it.fullName?.trim() }.joinToString(prefix = prefix, separator = separator).nullIfBlank()?.also {
            with(binding.byline) {
                isVisible = true
                text = it
                setTextIsSelectable(FeatureFlags.textSelectable.get())
            }
        }
    }

    override fun unbind() {
        binding.byline.clearSelection()
    }
}
