/*
 * Drives a RecyclerView of byline items. Each item's viewType picks its holder class, and
 * onBindViewHolder passes the item to the holder's bind2. The adapter also keeps weak references
 * to its holders so that unbindAllHolders can clear selections on every holder still reachable. A
 * holder is tracked when it is bound or attached and untracked when it is detached.
 */
package app.byline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import java.lang.ref.WeakReference
import no.energiwatch.R

class BylineAdapter: RecyclerView.Adapter<BylineViewHolder>() {
    /**
     * Replacing this list does not notify the RecyclerView by itself.
     */
    var content = listOf<BylineContent>()

    override fun getItemViewType(position: Int): Int = content[position].viewType

    override fun onBindViewHolder(holder: BylineViewHolder, position: Int) {
        holder.bind2(content[position])
        trackHolder(holder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BylineViewHolder =
        when (viewType) {
            1 -> AuthorComplexViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.byline_author_complex_content, parent, false))
            2 -> BylineSimpleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.byline_simple_content, parent, false))
            3 -> MaerkeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.byline_maerke_content, parent, false))
            4 -> MaerkeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.byline_maerke_content, parent, false))
            else -> throw Exception("NO BYLINE AUTHOR CONTENT WITH ID: ${viewType}")
        }

    override fun getItemCount(): Int = content.size

    /**
     * Weak references let holders that the RecyclerView drops be garbage-collected while still
     * listed here.
     */
    private val trackedHolders = mutableListOf<WeakReference<BylineViewHolder>>()

    override fun onViewAttachedToWindow(holder: BylineViewHolder) {
        super.onViewAttachedToWindow(holder)
        trackHolder(holder, true)
    }

    override fun onViewDetachedFromWindow(holder: BylineViewHolder) {
        untrackHolder(holder)
        super.onViewDetachedFromWindow(holder)
    }

    fun untrackHolder(holder: BylineViewHolder) {
        // A cleared reference compares as hash 0, because the elvis operator binds before ==, so
        // it normally matches no live holder and stays in the list.
        trackedHolders.find { it.get()?.hashCode() ?: 0 == holder.hashCode() }?.also {
            trackedHolders.remove(it)
        }
    }

    /**
     * Keeps a weak reference to the holder, matched by hash code, so [unbindAllHolders] can reach it.
     */
    fun trackHolder(holder: BylineViewHolder, forceAttached: Boolean = false) {
        // The listener callback runs only on the attach path, not after a bind.
        if (holder is View.OnAttachStateChangeListener && forceAttached) {
            holder.onViewAttachedToWindow(holder.itemView)
        }

        // A holder is added only when no tracked reference has the same hash code, so binding and
        // attaching the same holder keeps one entry.
        trackedHolders.find { it.get()?.hashCode() ?: 0 == holder.hashCode() }?: trackedHolders.add(
            WeakReference(holder))
    }

    fun unbindAllHolders() {
        // Cleared references are skipped here but never removed from the list.
        trackedHolders.mapNotNull { it.get() }.forEach { it.unbind() }
    }
}
