package app.byline

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BylineViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Clear any state saved in the ViewHolder
     */
    abstract fun unbind()

    /**
     * Each holder casts content to the type its viewType guarantees.
     */
    abstract fun bind2(content: BylineContent)
}
