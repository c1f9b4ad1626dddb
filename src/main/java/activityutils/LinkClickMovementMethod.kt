package activityutils

import android.graphics.RectF
import android.text.Selection
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.MotionEvent
import android.widget.TextView
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import kotlin.math.roundToInt
import no.energiwatch.R

/**
 * MovementMethod implementation with pressed state (highlighted color) for span.
 */
class LinkClickMovementMethod private constructor() : LinkMovementMethod() {

    /**
     * Internal representation for easy access to data, that might not be directly
     * available on the span any more
     */
    class ClickedLink private constructor(val span: ClickableSpan?, val url: String) {
        companion object ClickedLinkFactory {
            fun create(textView: TextView, span: ClickableSpan?): ClickedLink? {
                try {
                    val text = textView.text as Spanned
                    // A URLSpan supplies its URL; any other clickable span uses its visible text.
                    // A span missing from the text gives -1 bounds, which throws and yields null.
                    val url =
                        if (span is URLSpan) span.url else text.subSequence(
                            text.getSpanStart(span),
                            text.getSpanEnd(span)
                        ).toString()
                    return ClickedLink(span, url)
                } catch (e: Exception) {
                    JPLog.logThrowable(
                        Firebase.crashlytics,
                        "JPLinkMovementMethod", e, ""
                    )
                }
                return null
            }
        }
    }

    /**
     * Reference to span which is in "pressed" state.
     */
    private var pressedSpan: ClickableSpan? = null

    /**
     * Flag if the pressed span is highlighted
     */
    private var isHighlighted: Boolean = false

    /**
     * One instance can serve several views, so this tracks the last view whose autolinking was
     * switched off.
     */
    private var lastViewHash = 0

    /**
     * To notify owners that a link has been pressed
     */
    private lateinit var onLinkClickListener: (String?) -> Boolean

    private fun resetPressedState(widget: TextView) {
        pressedSpan = null
        removeHighlight(widget)
    }

    /**
     * The listener decides first. The span's own onClick runs only if the listener returns false
     * or throws. With a null ClickedLink, the listener gets a null url and onClick is skipped.
     */
    private fun dispatchLinkClick(widget: TextView, span: ClickableSpan) {
        val clickedLink = ClickedLink.create(widget, span)
        val wasHandled = try {
            onLinkClickListener(clickedLink?.url)
        } catch (ex: Exception) {
            JPLog.logThrowable(
                Firebase.crashlytics,
                "JPLinkMovementMethod", ex
            )
            false
        }

        if (!wasHandled && clickedLink != null) {
            try {
                clickedLink.span?.onClick(widget)
            } catch (ex: Exception) {
                JPLog.logThrowable(
                    Firebase.crashlytics,
                    "JPLinkMovementMethod", ex
                )
            }
        }
    }

    private fun findClickableSpanAt(
        textView: TextView,
        text: Spannable,
        event: MotionEvent
    ): ClickableSpan? {
        var link: ClickableSpan? = null
        try {
            // Find the word that was clicked:
            val layout = textView.layout
            val rect = RectF()

            val rawX = event.x.roundToInt()
            val rawY = event.y.roundToInt()
            // Converts the touch into layout coordinates: padding is removed, then scroll is
            // added.
            val x = rawX - textView.totalPaddingLeft
            val y = rawY - textView.totalPaddingTop

            // Take scrolling into account:
            val scrolledX = x + textView.scrollX
            val scrolledY = y + textView.scrollY

            // Use the hit coordinate to find the line in the layout, then the character offset
            // corresponding to the found line:
            val line = layout.getLineForVertical(scrolledY)
            val offset = layout.getOffsetForHorizontal(line, scrolledX.toFloat())

            // Create a rect for the bounds of that line:
            rect.left = layout.getLineLeft(line)
            rect.top = layout.getLineTop(line).toFloat()
            rect.right = rect.left + layout.getLineWidth(line)
            rect.bottom = layout.getLineBottom(line).toFloat()

            // If the coordinate is inside the rect of the line, get the span:
            if (rect.contains(scrolledX.toFloat(), scrolledY.toFloat())) {
                // A zero-width range matches spans touching the offset; when spans overlap, the
                // first one returned wins.
                link = text.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
            }
        } catch (ex: Exception) {
            JPLog.logThrowable(
                Firebase.crashlytics,
                "JPLinkMovementMethod",
                ex, ""
            )
        }
        return link
    }

    private fun highlightSpan(widget: TextView, span: ClickableSpan, buffer: Spannable) {
        // Only one background span can be tracked through the view tag, so a second highlight is
        // never stacked.
        if (isHighlighted) {
            // Already highlighted.
            return
        }

        try {
            isHighlighted = true
            val spanStart = buffer.getSpanStart(span)
            val spanEnd = buffer.getSpanEnd(span)

            val backgroundSpan = BackgroundColorSpan(widget.highlightColor)
            buffer.setSpan(backgroundSpan, spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)

            // Store the highlight span in the view's tag so it can be removed later.
            val viewKey = R.id.highlight_background_span
            // The tag holds the only reference removeHighlight has to this span.
            widget.setTag(viewKey, backgroundSpan)
            Selection.setSelection(buffer, spanStart, spanEnd)
        } catch (ex: Exception) {
            JPLog.logThrowable(
                Firebase.crashlytics,
                "JPLinkMovementMethod", ex
            )
        }
    }

    private fun removeHighlight(widget: TextView) {
        if (!isHighlighted) {
            // Nothing highlighted.
            return
        }
        try {
            isHighlighted = false
            val buffer = widget.text as Spannable

            // The highlight span was stored in the view's tag when it was added.
            val viewKey = R.id.highlight_background_span
            buffer.removeSpan(widget.getTag(viewKey) as BackgroundColorSpan)
            Selection.removeSelection(buffer)
        } catch (ex: Exception) {
            JPLog.logThrowable(
                Firebase.crashlytics,
                "JPLinkMovementMethod", ex
            )
        }
    }

    override fun onTouchEvent(
        textView: TextView,
        text: Spannable,
        event: MotionEvent
    ): Boolean {
        var linkWasPressed = false
        try {
            // Compared by hash so that switching between views disables autolinking again for the
            // new view.
            if (lastViewHash != textView.hashCode()) {
                // Disable LINKIFY once per view.
                lastViewHash = textView.hashCode()
                // Clearing the mask stops later setText calls from running Linkify again on this
                // view.
                textView.autoLinkMask = 0
            }

            // Resolve span, even when the span wasn't initially pressed
            val span = findClickableSpanAt(textView, text, event)

            // The pressed span changes only on DOWN, so a drag cannot retarget the click.
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Keep track of span which was clicked first:
                this.pressedSpan = span
            }

            val spanWasPressed = this.pressedSpan != null

            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    if (span != null) {
                        highlightSpan(textView, span, text)
                    } else {
                        removeHighlight(textView)
                    }
                }

                MotionEvent.ACTION_DOWN -> {
                    if (span != null) {
                        // Initial touch down
                        highlightSpan(textView, span, text)
                    }
                }

                MotionEvent.ACTION_CANCEL -> {
                    // Cancel is not reported as handled.
                    resetPressedState(textView)
                    return linkWasPressed
                }

                MotionEvent.ACTION_UP -> {
                    if (spanWasPressed) {
                        // A click fires only when UP lands on the same span that DOWN hit. Leaving
                        // the span and coming back still clicks.
                        if (span != null && span == this.pressedSpan) {
                            dispatchLinkClick(textView, span)
                        }
                    }
                    resetPressedState(textView)
                }

                else -> return linkWasPressed
            }
            // Handled means DOWN landed on a span; otherwise events pass on to the view.
            linkWasPressed = spanWasPressed
        } catch (ex: Exception) {
            JPLog.logThrowable(
                Firebase.crashlytics,
                "JPLinkMovementMethod", ex
            )
        }
        return linkWasPressed
    }

    /**
     * Installs this movement method on the provided text views.
     */
    companion object Installer {
        /**
         * All given views share one instance, so pressed and highlight state are shared between
         * them.
         */
        fun install(
            textViews: Array<TextView>,
            clickListener: (String?) -> Boolean
        ): LinkClickMovementMethod {
            val movementMethod = LinkClickMovementMethod()
            movementMethod.onLinkClickListener = clickListener
            textViews.forEach {
                it.movementMethod = movementMethod
            }
            return movementMethod
        }
    }
}
