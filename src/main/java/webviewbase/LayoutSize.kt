package webviewbase

/**
 * Size a stored web view takes for one orientation: height for its layout params, offset for its
 * minimum height.
 */
data class LayoutSize(val height: Int, val offset: Int)
