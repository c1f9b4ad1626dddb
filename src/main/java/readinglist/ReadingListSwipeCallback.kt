/*
 * Draws a red-style background with a centred delete icon behind reading list rows while they are
 * swiped left, then lets ItemTouchHelper draw the row on top. Only left swipes are enabled and
 * drag directions are zero. Holders that are not SwipeableItem skip the custom drawing. Subclasses
 * still supply onSwiped.
 */
package readinglist

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt
import no.energiwatch.R

abstract class ReadingListSwipeCallback : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean,
    ) {
        if (viewHolder !is SwipeableItem) {
            return super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
        // Draw the swipe background and a vertically centred delete icon behind the item
        val background = ColorDrawable()
        val backgroundColor = R.color.article_reading_list_swipe_background
        val itemView = viewHolder.itemView
        val itemHeight = itemView.bottom - itemView.top
        background.color = ContextCompat.getColor(recyclerView.context, backgroundColor)
        // dX is negative for a left swipe, so the rectangle grows leftward from the right edge by
        // the swiped distance; e.g. right 1000 and dX -120.4 give left 880.
        background.setBounds(
            itemView.right + dX.roundToInt(),
            itemView.top,
            itemView.right,
            itemView.bottom
        )
        background.draw(c)
        AppCompatResources.getDrawable(recyclerView.context, R.drawable.ic_delete_icon_without_circle).apply {
            // The margin centres the icon vertically and is reused as its right inset; e.g. a 200
            // px row and a 48 px icon give 76.
            val deleteIconMargin = this?.intrinsicHeight?.let { (itemHeight - it) / 2 } ?: 0
            val left = itemView.right - deleteIconMargin - (this?.intrinsicWidth ?: 0)
            val right = itemView.right - deleteIconMargin
            val intrinsicHeight: Int = this?.intrinsicHeight ?: 0
            val bottom = itemView.top + deleteIconMargin + intrinsicHeight
            this?.setBounds(left, itemView.top + deleteIconMargin, right, bottom)
        }?.draw(c)
        // Called last so the row is drawn over the background and icon.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    /**
     * Returns true only for swipeable holders; no item is moved here.
     */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        return viewHolder is SwipeableItem
    }
}
