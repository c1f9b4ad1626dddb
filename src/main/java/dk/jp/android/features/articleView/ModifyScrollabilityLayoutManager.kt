/*
 * Wraps the linear layout with a switch that can freeze scrolling and a guard against
 * auto-scrolling to children holding text focus; each check can only veto, so when it passes the
 * stock behaviour decides.
 */
package dk.jp.android.features.articleView

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ModifyScrollabilityLayoutManager(context: Context) : LinearLayoutManager(context) {

    var scrollEnabled = true

    public override fun canScrollVertically(): Boolean {
        return scrollEnabled && super.canScrollVertically()
    }

    public override fun canScrollHorizontally(): Boolean {
        return scrollEnabled && super.canScrollHorizontally()
    }

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean
    ): Boolean {
        return isNotTextFocused(child) &&
                super.requestChildRectangleOnScreen(parent, child, rect, immediate)
    }

    override fun requestChildRectangleOnScreen(
        parent: RecyclerView,
        child: View,
        rect: Rect,
        immediate: Boolean,
        focusedChildVisible: Boolean
    ): Boolean {
        return isNotTextFocused(child) &&
                super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible)
    }

    private fun isNotTextFocused(view: View): Boolean {
        // Only the direct focused child is checked: a non-group view or one with no focus gives
        // null, which passes, while a directly focused TextView (EditText included, as a subclass)
        // blocks the scroll.
        return (view as? ViewGroup)?.focusedChild !is TextView
    }
}
