package ads

import app.viewstorage.ViewState

/**
 * Load state of a banner; the frame shows the banner views only for SHOW.
 */
enum class AdState : ViewState {
    UNINITIATED,
    SHOW,
    HIDE,
    ERROR,
    DISABLED,
}
