/*
 * Shows a fact box as a header and a nested content list that folds to two text lines' height
 * under a gradient, and tapping the frame toggles it. Each toggle sets the list height, swaps the
 * gradient and rotates the indicator arrow, while an AutoTransition on the parent animates the
 * layout change. The collapsed flag drives bind, the click handler and syncIndicatorRotation, and
 * animating blocks taps until the transition ends.
 */
package app.article.holders

import activityutils.addEndListener
import activityutils.addStartListener
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.RotateAnimation
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.FactboxCollapsibleBinding
import articleContent.ArticleContentAdapter
import quasatix.ArticleContentItem
import quasatix.FactsBoxBlock
import androidx.transition.AutoTransition
import kotlin.math.ceil
import kotlin.math.roundToInt
import no.energiwatch.R

class FactboxViewHolder(view: View) : ArticleContentHolder(view) {

    private var animating = false

    /**
     * Starts true, so a fresh holder binds folded, and bind reapplies the matching height and
     * gradient from this value on every rebind.
     */
    var collapsed = true

    private val viewBinding = FactboxCollapsibleBinding.bind(view)
    /**
     * Resolved on first use and then cached, so it stays null if it is first read before the item
     * view has a ViewGroup parent.
     */
    private val parentGroup by lazy {
        itemView.parent as? ViewGroup
    }

    private val resources: Resources = view.context.resources

    private val gradient = AppCompatResources.getDrawable(view.context, R.drawable.gradient)
    /**
     * Two rows of the article line height, rounded up. For example, a 24.3px line height gives
     * 48.6, which becomes 49px.
     */
    private val collapsedHeight = with(resources) {
        ceil((resources.getDimension(R.dimen.lineheight_article_text) * COLLAPSED_ROW_COUNT).toDouble()).toFloat().roundToInt()
    }

    private fun getContentList() = viewBinding.rvFactboxCollapsibleContent
    private fun getCollapsedIndicator() = viewBinding.imgCollapsedIndicator

    private fun getForegroundView() = viewBinding.foregroundGradient

    override fun bind(content: ArticleContentItem) {
        getForegroundView().foreground = if (collapsed) gradient else null

        setContentHeight(if (collapsed) collapsedHeight else ViewGroup.LayoutParams.WRAP_CONTENT)

        setExpandable(false)

        when (content) {
            is FactsBoxBlock -> {
                getContentList().layoutManager = LinearLayoutManager(itemView.context)
                getContentList().adapter = ArticleContentAdapter()

                with(viewBinding) {
                    tvHeader.text = when {
                        content.header == null || content.header.isNullOrBlank() -> itemView.context.getString(R.string.factbox_header_fallback)
                        else -> content.header
                    }

                    (rvFactboxCollapsibleContent.adapter as? ArticleContentAdapter)?.updateContent(itemView.context, content.factBody)
                }
            }
        }

        viewBinding.frameBlock.setOnClickListener {
            if (animating) return@setOnClickListener

            // Collapsed being true means the list is folded, so a tap then calls collapse(), which
            // unfolds it to wrap-content.
            if (collapsed) collapse()
            else expand()
        }
    }

    private fun expand() {
        setContentHeight(collapsedHeight)
        getForegroundView().foreground = gradient
        // Clears any 180 degrees set by syncIndicatorRotation, so the arrow angle comes only from
        // the animation, which fillAfter holds at its end.
        getCollapsedIndicator().rotation = 0F
        playAnimation(createRotation(from = 180F, to = 0F, duration = 150))
        collapsed = true
    }

    private fun collapse() {
        setContentHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
        getForegroundView().foreground = null
        getCollapsedIndicator().rotation = 0F
        playAnimation(createRotation(from = 0F, to = 180F, duration = 150))
        collapsed = false
    }

    /**
     * For an unfolded holder, this sets the arrow straight to 180 degrees, matching the end of the
     * unfold animation without playing it.
     */
    fun syncIndicatorRotation() {
        if (!collapsed) {
            getCollapsedIndicator().rotation = 180F
        }
    }

    private fun setContentHeight(height: Int) {
        val params = getContentList().layoutParams
        params?.height = height
        getContentList().layoutParams = params
    }

    private fun createRotation(from: Float, to: Float, duration: Long): RotateAnimation {
        // Pivots at the view's centre, decelerates over the given milliseconds and keeps the final
        // angle after it ends.
        return RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f).apply {
            interpolator = DecelerateInterpolator()
            repeatCount = 0
            this.duration = duration
            fillAfter = true
        }
    }

    private fun playAnimation(animation: RotateAnimation) {
        val transition = AutoTransition().apply {
            addEndListener {
                animating = false
            }
            addStartListener {
                getCollapsedIndicator().startAnimation(animation)
                animating = true
            }
        }

        parentGroup?.animateGroup(transition)
    }

    companion object {
        private const val COLLAPSED_ROW_COUNT = 2
    }
}
