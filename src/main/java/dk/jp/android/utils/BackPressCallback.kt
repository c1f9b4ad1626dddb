/*
 * Back-press handler, enabled from creation, that closes the given fullscreen dialog fragment.
 */
package dk.jp.android.utils

import androidx.activity.OnBackPressedCallback

class BackPressCallback(private val fragment : FullscreenDialogFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
            fragment.closeFullscreen()
        }
}
