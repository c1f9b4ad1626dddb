package activityutils

/**
 * The runtime class's simple name, used as the log tag.
 */
fun Any.getSimpleClassName(): String = javaClass.simpleName

/**
 * Log tag naming the given object by its runtime class.
 */
fun Any.tagFor(): String = javaClass.simpleName
