package stickyheader

import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.LayoutRes
import java.lang.ref.WeakReference

/**
 * Supplies the decoration with per-position header layouts, colours and binding, and reports
 * scroll direction and sticky mode.
 */
interface HeaderProvider {
    fun isHeaderPosition(itemPosition: Int): Boolean

    /**
     * @param headerPosition > -1 means valid position
     */
    @LayoutRes
    fun getHeaderLayoutId(headerPosition: Int): Int

    @ColorInt
    fun getHeaderTextColor(itemPosition: Int): Int?

    @ColorInt
    fun getHeaderBackgroundColor(itemPosition: Int): Int?

    /**
     * @param headerPosition > -1 means valid position
     * @return
     *
     * 1 -> scroll to the item
     * 2 -> scroll up by the divider height
     * anything else -> nothing happening
     */
    fun bindHeader(headerReference: WeakReference<View>, headerPosition: Int): Int

    /**
     * Return -1 when no header applies; the decoration treats -1 as "no section" when deciding
     * whether to rebuild.
     */
    fun getHeaderPositionFor(itemPosition: Int): Int

    /**
     * Only consulted while the list is idle and isScrollingDown is non-null; false then hides the
     * header.
     */
    fun isStickyEnabled(): Boolean

    /**
     * null to ignore
     *
     */
    fun isScrollingDown(): Boolean?
}
