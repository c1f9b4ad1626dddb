package readinglist

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The reading list's last row when there are no more pages: the clear-all button.
 */
class ReadingListViewHolderNoMore(itemView: View) : RecyclerView.ViewHolder(itemView)
