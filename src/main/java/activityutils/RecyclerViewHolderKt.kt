/*
 * Gives view holders their context's coroutine scope and an adapter position that is null instead
 * of NO_POSITION.
 */
package activityutils

import androidx.recyclerview.widget.RecyclerView

val RecyclerView.ViewHolder.coroutineScope
    get() = itemView.context.coroutineScope

val RecyclerView.ViewHolder.positionOrNull
    get() = bindingAdapterPosition.takeIf { it != RecyclerView.NO_POSITION }
