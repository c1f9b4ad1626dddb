/*
 * Makes a view group's pending layout changes animate by entering a scene built from that same
 * group with the given transition.
 */
package app.article.holders

import android.view.ViewGroup
import androidx.transition.Scene
import androidx.transition.Transition
import androidx.transition.TransitionManager

fun ViewGroup.animateGroup(transition: Transition) {
    animateGroupChanges(this, transition)
}

fun animateGroupChanges(group: ViewGroup, transition: Transition) {
    TransitionManager.go(Scene(group), transition)
}
