/*
 * Extension helpers that inflate layouts and set a view's margins or padding, keeping any sides
 * not passed in.
 */
package app.ext

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Passing this group as the parent lets the inflater build matching layout params even when the
 * view is not attached.
 */
fun ViewGroup.inflateView(@LayoutRes resId: Int, attachToRoot: Boolean = false): View = context.inflater.inflate(resId, this, attachToRoot)

val Context.inflater: LayoutInflater get() = LayoutInflater.from(this)

/**
 * The view's layoutParams must already be MarginLayoutParams, or the cast throws; the same holds
 * for setTopMargin.
 */
fun View.setBottomMargin(bottomMargin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).bottomMargin = bottomMargin
}

fun View.setTopMargin(topMargin: Int) {
    (layoutParams as ViewGroup.MarginLayoutParams).topMargin = topMargin
}

fun View.setBottomPadding(bottomPadding: Int) {
    setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
}

/**
 * Replaces any existing layout params with new RecyclerView ones, full width and wrap height; for
 * example (16, 8, false) gives left 16, top 8, right 16, bottom 0.
 */
fun View.setMargins(horizontal: Int, vertical: Int, withBottom: Boolean) {
    (RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)).apply {
        setMargins(horizontal, vertical, horizontal, if (withBottom) vertical else 0).also {
            layoutParams = this
        }
    }
}

fun View.setVerticalPadding(padding: Int) {
    setPadding(paddingLeft, padding, paddingRight, padding)
}
