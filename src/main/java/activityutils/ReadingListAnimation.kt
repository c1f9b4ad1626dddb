/*
 * Two suspending extensions on the main activity's binding show reading-list feedback pop-ups.
 * Each one suspends inside a coroutineScope and launches a main-thread block that sets up a pop-up
 * and starts its animation. The continuation resumes as soon as the animation starts, so callers
 * go on while it still plays. A cancellation that has a cause is logged to Crashlytics.
 */
package activityutils

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.databinding.ActivityMainBinding
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R
import resources.ResourceDrawables
import kotlin.coroutines.resume
import kotlin.math.roundToInt

suspend fun ActivityMainBinding.animateArticleAddedToReadingList(imageUrl: String?) {
    coroutineScope {
        suspendCancellableCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                // Indexing the bottom navigation's first child throws if it has no children, so
                // failures are logged and treated as a missing icon.
                val readingListIcon: View? = try {
                    navigationBottom[0].findViewById<View>(R.id.navigation_bottom_reading_list)
                } catch (e: Exception) {
                    JPLog.logThrowable(Firebase.crashlytics, "ActivityMainBinding", e, "")
                    null
                }

                // Resuming here is needed to keep the caller from hanging; no pop-up is shown.
                if (readingListIcon == null) {
                    continuation.resume(Unit)
                    return@launch
                }

                // A null URL falls back to a bundled placeholder drawable.
                if (imageUrl != null) {
                    articleReadingListAddedInclude.ivPopUp.load(url = imageUrl)
                } else {
                    articleReadingListAddedInclude.ivPopUp.setImageDrawable(
                        ResourceDrawables.getDrawable(
                            context = root.context,
                            drawable = no.energiwatch.R.drawable.ic_article_reading_list_added_no_image,
                        )
                    )
                }

                // Centre the pop-up horizontally over the reading list tab and place it just above the bottom navigation
                val iconCenterX = readingListIcon.left + (readingListIcon.right - readingListIcon.left) / 2.0

                // These are the pop-up's current laid-out size; if it has not been measured they
                // are zero, and the start margin becomes the icon centre itself.
                val animationW: Int = articleReadingListAddedInclude.clPopUp.width
                val animationH: Int = articleReadingListAddedInclude.clPopUp.height

                // Example: an icon spanning 300 to 400 has centre 350, so a pop-up 200 wide gets a
                // start margin of 350 - 100 = 250.
                val targetMarginStart = iconCenterX.roundToInt() - (animationW / 2.0).roundToInt()
                // Example: with the navigation top at 1800, the divider top at 100, a small margin
                // of 8 and a height of 200, the top margin is 1800 - 100 - 208 = 1492. The
                // pop-up's bottom then sits 8 above the navigation.
                val targetMarginTop = navigationBottom.top - dividerBrand.top -
                    (root.resources.getDimension(no.energiwatch.R.dimen.margin_small) + animationH).roundToInt()

                (articleReadingListAddedInclude.root.layoutParams as ConstraintLayout.LayoutParams).also {
                    // Both margins are offsets from the divider's top and start, which is why the
                    // divider's top is subtracted above.
                    it.topToTop = dividerBrand.id
                    it.startToStart = dividerBrand.id
                    it.leftMargin = targetMarginStart
                    it.topMargin = targetMarginTop
                }
                articleReadingListAddedInclude.root.requestLayout()

                articleReadingListAddedInclude.root.run {
                    // Jumping to the start state first makes a repeated call replay from the
                    // beginning instead of staying in the end state.
                    jumpToState(R.id.article_reading_list_added_start)
                    enableTransition(R.id.article_reading_list_added_transition_start, true)
                    enableTransition(R.id.article_reading_list_added_transition_end, true)
                    transitionToState(R.id.article_reading_list_added_end)
                }

                continuation.resume(Unit)
            }
            continuation.invokeOnCancellation { error: Throwable? ->
                if (error != null) {
                    JPLog.logThrowable(Firebase.crashlytics, "ActivityMainBinding", error)
                }
            }
        }
    }
}

suspend fun ActivityMainBinding.animateArticleRemovedFromReadingList() {
    coroutineScope {
        suspendCancellableCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                // Alpha is zeroed before the view is made visible so it does not flash at full
                // opacity.
                articleReadingListPopUpRemoveInclude.root.run {
                    alpha = 0f
                    visibility = View.VISIBLE
                }
                articleReadingListPopUpRemoveInclude.root.requestLayout()
                // The sequence fades in over 750 ms, waits 500 ms, fades out over 750 ms and then
                // hides the view, about two seconds in all.
                articleReadingListPopUpRemoveInclude.root
                    .animate()
                    .alpha(1f)
                    .setDuration(750L)
                    .withEndAction {
                        articleReadingListPopUpRemoveInclude.root.animate()
                            .alpha(0f)
                            .setDuration(750L)
                            .withEndAction {
                                articleReadingListPopUpRemoveInclude.root.visibility = View.GONE
                            }
                            .setStartDelay(500L)
                            .start()
                    }
                    .start()

                continuation.resume(Unit)
            }
            continuation.invokeOnCancellation { error: Throwable? ->
                if (error != null) {
                    JPLog.logThrowable(Firebase.crashlytics, "ActivityMainBinding", error)
                }
            }
        }
    }
}
