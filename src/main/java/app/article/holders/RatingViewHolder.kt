/*
 * Shows review text and, when the rating parses to a whole number within range, a row of six stars
 * filled from the left.
 */
package app.article.holders

import android.view.View
import activityutils.clearSelection
import app.databinding.RatingStarsBinding
import articleContent.FeatureFlags
import quasatix.ArticleContentItem
import quasatix.ReviewBlock
import android.widget.ImageView
import no.energiwatch.R

class RatingViewHolder(view: View) : ArticleContentHolder(view) {

    private val binding = RatingStarsBinding.bind(view)

    var rating = 0
    private val maxStars = 6

    override fun bind(content: ArticleContentItem) {

        val nloRating = content as ReviewBlock

        binding.tvText.text = nloRating.info
        binding.tvText.movementMethod = createMovementMethod()
        binding.tvText.setTextIsSelectable(FeatureFlags.textSelectable.get())

        // The lower bound is the rating field, 0 unless changed, so values from 0 to 6 pass. For
        // example, "4" fills four stars and unsets two, while "7" or "x" hides the stars.
        val stars = nloRating.rating?.toIntOrNull()?.takeIf { it in rating..maxStars }
        if (stars == null) {
            binding.starContainer.visibility = View.GONE
            return
        }

        binding.starContainer.visibility = View.VISIBLE
        val starViews = getStarViews()
        starViews.take(stars).forEach {
            it.setImageResource(R.drawable.ic_rating_star_set)
        }
        // Taking the last maxStars - stars views covers exactly the remaining stars, so a rating
        // of 0 unsets all six.
        starViews.takeLast(maxStars - stars).forEach {
            it.setImageResource(R.drawable.ic_rating_star_unset)
        }
    }

    override fun unbind() {
        // Clears any text selection left on the reused view.
        binding.tvText.clearSelection()
    }

    fun getStarViews(): List<ImageView> {
        return listOf(binding.star1, binding.star2, binding.star3, binding.star4, binding.star5, binding.star6)
    }
}
