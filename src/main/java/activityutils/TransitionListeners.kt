/*
 * Lambda-style listeners for androidx Transition. addTransitionListener registers one
 * TransitionListener that forwards each callback to the matching optional lambda, and the start
 * and end helpers wrap it for the common single-callback cases.
 */
package activityutils

import androidx.transition.Transition

fun Transition.addTransitionListener(
    onStart: ((Transition) -> Unit)? = null,
    onEnd: ((Transition) -> Unit)? = null,
    onCancel: ((Transition) -> Unit)? = null,
    onPause: ((Transition) -> Unit)? = null,
    onResume: ((Transition) -> Unit)? = null,
) {
    // Each call adds another listener, so calling twice on one Transition makes both fire.
    addListener(object : Transition.TransitionListener {
        override fun onTransitionStart(transition: Transition) {
            // A lambda left null turns that event into a no-op.
            onStart?.invoke(transition)
        }

        override fun onTransitionEnd(transition: Transition) {
            onEnd?.invoke(transition)
        }

        override fun onTransitionCancel(transition: Transition) {
            onCancel?.invoke(transition)
        }

        override fun onTransitionPause(transition: Transition) {
            onPause?.invoke(transition)
        }

        override fun onTransitionResume(transition: Transition) {
            onResume?.invoke(transition)
        }
    })
}

fun Transition.addStartListener(action: (Transition) -> Unit) {
    addTransitionListener(onStart = action)
}

fun Transition.addEndListener(action: (Transition) -> Unit) {
    addTransitionListener(onEnd = action)
}
