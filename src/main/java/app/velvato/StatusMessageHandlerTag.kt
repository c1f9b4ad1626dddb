/*
 * Log tag for StatusMessageHandler errors, from that class's simple name.
 */
package app.velvato

object StatusMessageHandlerTag {
    val tag: String = StatusMessageHandler::class.java.simpleName
}
