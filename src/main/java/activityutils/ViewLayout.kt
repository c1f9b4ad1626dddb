/*
 * Adds a layout-change listener that passes the view to onLayout after every layout and removes
 * itself once onLayout returns true.
 */
package activityutils

import android.view.View

inline fun View.onNextLayout(crossinline onLayout: (View) -> Boolean) =
    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View, left: Int, top: Int, right: Int, bottom: Int,
            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
        ) {
            if (onLayout(view)) view.removeOnLayoutChangeListener(this)
        }
    })
