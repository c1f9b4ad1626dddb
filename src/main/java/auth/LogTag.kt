/*
 * Supplies DebugAuthManager's simple class name as the tag for its log lines.
 */
package auth

object LogTag {
    fun getTag() = TAG
    private val TAG: String = DebugAuthManager::class.java.simpleName
}
