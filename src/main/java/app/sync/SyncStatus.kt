/*
 * Enumerates the six status values a sync can report.
 */
package app.sync

enum class SyncStatus {
    OK,
    CACHE,
    NO_NET,
    GENERAL_ERROR,
    TIMEOUT,
    IGNORED;
}
