package activityutils

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Reusable helper for applying DiffUtil in RecyclerView adapters.
 */
interface ListDiffing {
    /**
     * Diffs [old] against [new], using [compare] to decide whether two items are the same,
     * and dispatches the result to the receiving adapter.
     */
    fun <T> RecyclerView.Adapter<*>.dispatchDiff(
        old: List<T>,
        new: List<T>,
        compare: (oldItem: T, newItem: T) -> Boolean,
    ) {

        // compare decides identity, such as matching ids; equals decides whether the content
        // changed, so T's equals must compare content. The diff runs on the calling thread.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = old.size

            override fun getNewListSize(): Int = new.size

            override fun areItemsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean = compare(old[oldItemPosition], new[newItemPosition])

            override fun areContentsTheSame(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Boolean = old[oldItemPosition] == new[newItemPosition]
        }).dispatchUpdatesTo(this)
    }
}
