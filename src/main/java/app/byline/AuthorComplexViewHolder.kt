/*
 * Binds one author's full name and title into two text views, hiding each one that is empty. The
 * adapter creates this holder only for view type 1, which is the type AuthorContent reports, so
 * the cast in bind2 matches. unbind clears any text selection left on either view.
 */
package app.byline

import android.view.View
import androidx.core.view.isVisible
import activityutils.clearSelection
import app.databinding.AuthorInfoBinding
import articleContent.FeatureFlags

class AuthorComplexViewHolder(view: View) : BylineViewHolder(view) {
    val binding = AuthorInfoBinding.bind(itemView)

    override fun bind2(content: BylineContent) {
        val category = (content as AuthorContent).author

        // The name is trimmed first, so a whitespace-only name counts as blank and its view is
        // hidden.
        category.fullName?.trim().also {
            with(binding.fullname) {
                isVisible = !it.isNullOrBlank()

                // Selectability is set only on visible views, and the text is assigned even when
                // hidden.
                if (isVisible) setTextIsSelectable(FeatureFlags.textSelectable.get())

                text = it
            }
        }

        category.title?.trim().also {
            with(binding.title) {
                isVisible = !it.isNullOrBlank()

                if (isVisible) setTextIsSelectable(FeatureFlags.textSelectable.get())

                text = it
            }
        }
    }
    override fun unbind() {
        binding.fullname.clearSelection()
        binding.title.clearSelection()
    }
}
