/*
 * Item holder marked SwipeableItem, so the swipe callback decorates it.
 */
package readinglist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ReadingListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), SwipeableItem
