package app.ext

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A vertical list for the cookie cards.
 */
fun Context.createCookieCardLayout(): RecyclerView = RecyclerView(this).apply {
    layoutManager = LinearLayoutManager(this@createCookieCardLayout)
}
