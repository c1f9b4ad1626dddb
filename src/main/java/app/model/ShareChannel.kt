/*
 * Enumerates clipboard, SMS, messenger and email channels, plus a LIMIT_REACHED value.
 */
package app.model

enum class ShareChannel {
    CLIP_BOARD,
    SMS,
    MESSENGER,
    EMAIL,
    LIMIT_REACHED;
}
