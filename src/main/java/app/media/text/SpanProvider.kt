package app.media.text

/**
 * Makes a new span each time, for replacing spans of one kind in a Spannable.
 */
interface SpanProvider {
    fun createSpan(): Any
}
