/*
 * Log tag for InAppUpdateManager errors, from that class's simple name.
 */
package app.velvato

object InAppUpdateManagerTag {
    val tag: String = InAppUpdateManager::class.java.simpleName
}
