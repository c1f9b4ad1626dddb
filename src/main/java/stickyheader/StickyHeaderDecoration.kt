/*
 * Shows a sticky section header above a RecyclerView by inflating it into a FrameLayout overlaid
 * on the list, not by drawing on the canvas. The constructor wraps the RecyclerView in a
 * RelativeLayout and adds that FrameLayout on top. On each onDraw, createHeader asks the
 * HeaderProvider for the header of the topmost item, then inflates and binds it. measureHeader
 * then sizes it. Finally the header is either pushed up by the next header item touching its
 * bottom edge, or shown in a container sized to fit it. headerPosition, lastHeaderPosition and
 * headerReference carry state between frames.
 */
package stickyheader

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import activityutils.removeFromParent
import activityutils.toVisibility
import no.energiwatch.R
import java.lang.ref.WeakReference
import kotlin.math.roundToInt

class StickyHeaderDecoration(
    private val recyclerViewReference: WeakReference<RecyclerView?>,
    private val headerProvider: HeaderProvider
) : RecyclerView.ItemDecoration() {

    /**
     * Overlay that holds the header. It is null if the RecyclerView was already gone at
     * construction, and then every container step is skipped.
     */
    private val headerContainer: WeakReference<FrameLayout>? = recyclerViewReference.get()?.context?.let { WeakReference(FrameLayout(it)) }
    private var headerHeight = 0
    private var headerReference: WeakReference<View> = WeakReference(null)
    /**
     * Flipped by translateHeader each time a new header takes over; the header is shown only when
     * it was false.
     */
    private var headerAttached = true
    /**
     * Top item position when a header was last shown; reset() sets it to 0.
     */
    private var headerPosition: Int = 0
    /**
     * Header position last inflated by createHeader; -2 means none is tracked, which disables the
     * skip rules there.
     */
    private var lastHeaderPosition = -2

    init {
        // Wrap the RecyclerView in a RelativeLayout so the header container can overlay it
        recyclerViewReference.get()?.let {
            val container: ViewGroup = RelativeLayout(it.context)
            val layoutParams = it.layoutParams
            val parent = it.parent as ViewGroup
            val index = parent.indexOfChild(it)
            // Put the RelativeLayout at the RecyclerView's old index with its params, then move
            // the list into it; the parent cast throws if it is not a ViewGroup.
            parent.addView(container, index, layoutParams)
            parent.removeView(it)

            container.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // Added after the list, so the overlay draws above it.
            headerContainer?.get()?.let { headerContainer -> container.addView(headerContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
        }
    }


    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // Child 0 is the topmost laid-out view; without it or its adapter position nothing is
        // stuck.
        val topChild = parent.getChildAt(0)
        val topChildPosition = parent.getChildAdapterPosition(topChild ?: return)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        // Null means createHeader skipped this frame and the shown header stays.
        val headerView = createHeader(topChildPosition)?.get() ?: return

        measureHeader(WeakReference(parent), WeakReference(headerView), topChildPosition)

        // The child under the header's bottom edge picks the mode. A header item pushes the sticky
        // header up; any other item sizes the container.
        val childInContact = findChildAtPoint(headerView.bottom) ?: return
        val childPosition = parent.getChildAdapterPosition(childInContact)
        if (headerProvider.isHeaderPosition(childPosition)) {
            translateHeader(WeakReference(headerView), WeakReference(childInContact), topChildPosition, childPosition)
            // Clearing tracking lets the next frame inflate again.
            lastHeaderPosition = -2
        } else {
            resizeHeaderContainer(WeakReference(headerView), topChildPosition)
        }
    }

    private fun resizeHeaderContainer(headerView: WeakReference<View>, topChildPosition: Int) {
        val headerContainer = headerContainer?.get() ?: return
        val layoutParams = headerContainer.layoutParams
        layoutParams.height = headerHeight

        showHeader(headerView, topChildPosition)
    }

    private fun measureHeader(parent: WeakReference<ViewGroup>, header: WeakReference<View>, position: Int) {
        val resolvedParent = parent.get() ?: return
        val resolvedHeader = header.get() ?: return
        // Width matches the list exactly; an unspecified height lets the header take its wrap
        // height.
        val widthSpec = View.MeasureSpec.makeMeasureSpec(resolvedParent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(resolvedParent.height, View.MeasureSpec.UNSPECIFIED)
        val childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
            resolvedParent.paddingLeft + resolvedParent.paddingRight,
            resolvedHeader.layoutParams.width)
        val childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
            resolvedParent.paddingTop + resolvedParent.paddingBottom,
            resolvedHeader.layoutParams.height)

        // Styling and measuring run only if the layout has a ConstraintLayout with id root;
        // otherwise headerHeight keeps its old value.
        resolvedHeader.findViewById<ConstraintLayout>(R.id.root)?.let {
            val headerColor = headerProvider.getHeaderTextColor(position)
            val headerText = resolvedHeader.findViewById<TextView>(R.id.tv_header_text)
            // Text and underline are hidden together when the text is null or blank.
            val visibleOrGone = (!(headerText?.text).isNullOrBlank()).toVisibility()
            headerText?.visibility = visibleOrGone
            headerColor?.let { headerText?.setTextColor(headerColor) }
            resolvedHeader.findViewById<View>(R.id.block_header_underline)?.let { view ->
                headerColor?.let { view.setBackgroundColor(headerColor) }
                view.visibility = visibleOrGone
            }

            headerProvider.getHeaderBackgroundColor(position)?.let { backgroundColor ->
                it.background = ColorDrawable(backgroundColor)
            }

            resolvedHeader.measure(childWidth, childHeight)
            headerHeight = resolvedHeader.measuredHeight
        }

        resolvedHeader.layout(0, 0, resolvedHeader.measuredWidth, headerHeight)
    }

    /**
     * First child whose span holds the point (top inclusive, bottom exclusive), or null.
     */
    private fun findChildAtPoint(contactPoint: Int): View? {
        return recyclerViewReference.get()?.let {
            (0 until it.childCount).map { index -> it.getChildAt(index) }
                    .firstOrNull { child -> (child.bottom > contactPoint && child.top <= contactPoint) }
        }
    }

    /**
     * Returns the bound header for itemPosition, or null to keep the current one; the skip rules
     * apply only when the provider reports a direction.
     */
    private fun createHeader(itemPosition: Int): WeakReference<View>? {
        val headerPosition = headerProvider.getHeaderPositionFor(itemPosition)

        val layoutResId = headerProvider.getHeaderLayoutId(headerPosition)

        val recyclerView = recyclerViewReference.get() ?: return null

        val isScrollingDown = headerProvider.isScrollingDown()
        if (isScrollingDown != null) {

            // If a header item sits under the current header's bottom, tracking is cleared so the
            // checks below cannot skip.
            headerReference.get()?.let { findChildAtPoint(it.bottom) }?.let { currentVisibleChild ->
                if (headerProvider.isHeaderPosition(recyclerView.getChildAdapterPosition(currentVisibleChild))) {
                    lastHeaderPosition = -2
                }
            }

            // Scrolling up over a non-header item with no header (-1) is skipped while a header is
            // tracked.
            if (!isScrollingDown && !headerProvider.isHeaderPosition(itemPosition) && headerPosition == -1 && lastHeaderPosition != -2) {
                return null
            }
            // Scrolling down inside the section last inflated is skipped; e.g. last 5 and item 7
            // maps to 5 gives null.
            if (isScrollingDown && !headerProvider.isHeaderPosition(itemPosition) && headerPosition != -1 && lastHeaderPosition == headerPosition) {
                return null
            }

            if (recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE && !headerProvider.isStickyEnabled()) {
                return null

            }
        }

        this.lastHeaderPosition = headerPosition

        // Inflated with the list as params parent but not attached; showHeader attaches it.
        val header = LayoutInflater.from(recyclerView.context)
            .inflate(layoutResId, recyclerView, false)
        val header1 = WeakReference(header)

        when (headerProvider.bindHeader(header1, headerPosition)) {
            1 -> recyclerView.scrollToPosition(itemPosition)
            2 -> {
                // Falls back to 4 dp when the resource cannot be read; the negative value scrolls
                // upward.
                val pad = try {
                    recyclerView.context.resources.getDimension(R.dimen.divider_height_brand)
                } catch (e: Exception) {
                    4 * Resources.getSystem().displayMetrics.density
                }
                recyclerView.scrollBy(0, -pad.roundToInt())
            }
        }
        return header1
    }

    private fun translateHeader(header: WeakReference<View>, nextHeader: WeakReference<View>, topChildPosition: Int, nextChildPosition: Int) {
        val container = headerContainer?.get() ?: return
        val nextHeaderResolved = nextHeader.get() ?: return
        val nextHeaderTop = nextHeaderResolved.top
        val currentHeaderResolved = header.get() ?: return
        val currentHeaderHeight = currentHeaderResolved.height

        // Example: next header top 30, current height 48, translation -18, used as top margin and
        // container shrink.
        val translation = nextHeaderTop - currentHeaderHeight

        if (this.headerPosition == nextChildPosition && topChildPosition != nextChildPosition) {
            // we have a new header to show

            if (!headerAttached) {
                showHeader(header, topChildPosition)
                headerAttached = true
            } else {
                headerAttached = false
            }
        }


        this.headerReference.get()?.let {
            // Leaves translateHeader when the params carry no margins.
            val marginLayoutParams = it.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            marginLayoutParams.setMargins(0, translation, 0, 0)
            it.layoutParams = marginLayoutParams

            // With headerHeight 48 and translation -18 the container becomes 30 px tall.
            container.layoutParams.height = headerHeight + translation
        }
    }

    /**
     * Detaches the shown header and clears its position so the next frame rebuilds it;
     * lastHeaderPosition is kept.
     */
    fun reset() {
        this.headerReference.get()?.removeFromParent()
        this.headerReference = WeakReference(null)
        this.headerPosition = 0
        headerContainer?.get()?.invalidate()
    }

    /**
     * Replaces the container's content with this header and records the top item position that
     * translateHeader compares.
     */
    private fun showHeader(rawHeader: WeakReference<View>, topChildPosition: Int) {
        val headerContainer = headerContainer?.get() ?: return
        headerReference = rawHeader
        this.headerPosition = topChildPosition
        headerContainer.removeAllViews()
        rawHeader.get()?.let { headerContainer.addView(it) }
        headerContainer.setOnClickListener { view ->
            onHeaderClick(view)
        }
    }

    companion object {
        fun onHeaderClick(view: View) {
        }
    }
}
