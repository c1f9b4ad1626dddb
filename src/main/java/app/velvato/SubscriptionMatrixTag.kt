/*
 * Log tag for SubscriptionMatrix errors, from that class's simple name.
 */
package app.velvato

object SubscriptionMatrixTag {
    val tag: String = SubscriptionMatrix::class.java.simpleName
}
