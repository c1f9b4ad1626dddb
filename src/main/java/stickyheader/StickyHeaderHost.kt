package stickyheader

/**
 * A screen showing a sticky header; update() redraws the header after a row above it changed size.
 */
interface StickyHeaderHost {
    fun update()
}
