/*
 * Suspending helpers that animate a View's alpha to fully opaque or fully transparent and return
 * only when the animator's end action runs.
 */
package activityutils

import android.view.View

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The animation is launched on the main dispatcher because view animation must run there. The
 * continuation is resumed from withEndAction, so the caller resumes after the fade ends.
 */
suspend fun View.fadeIn(duration: Long = 200L) = coroutineScope {
    suspendCoroutine<Unit> { continuation ->
        launch(Dispatchers.Main) {
            this@fadeIn.animate()
                .alpha(1f)
                .setDuration(duration)
                .withEndAction { continuation.resume(Unit) }
        }
    }
}

suspend fun View.fadeOut(duration: Long = 200L) = coroutineScope {
    suspendCoroutine<Unit> { continuation ->
        launch(Dispatchers.Main) {
            this@fadeOut.animate()
                .alpha(0f)
                .setDuration(duration)
                .withEndAction { continuation.resume(Unit) }
        }
    }
}
