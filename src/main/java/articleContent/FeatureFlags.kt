package articleContent

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Switches for the article screen; textSelectable lets the reader select article text.
 */
object FeatureFlags {
    val textSelectable = AtomicBoolean(true)
}
