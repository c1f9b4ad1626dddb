package activityutils

import androidx.recyclerview.widget.RecyclerView

val RecyclerView.ViewHolder.coroutineScope
    get() = itemView.context.coroutineScope

/**
 * Returns null instead of NO_POSITION so callers can use safe calls.
 */
val RecyclerView.ViewHolder.positionOrNull
    get() = q().takeIf { it != RecyclerView.NO_POSITION }
