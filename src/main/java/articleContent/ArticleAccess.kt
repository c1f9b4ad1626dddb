package articleContent

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Whether the article on screen may show its content past the paywall; the article view sets it
 * each time it checks access. Starts closed.
 */
val articleAccessGranted = AtomicBoolean(false)
