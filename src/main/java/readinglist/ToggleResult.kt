/*
 * Outcomes of reading list checks and edits, including failure and authorization states.
 */
package readinglist

enum class ToggleResult {
    ADDED,
    CLEARED,
    IS_EMPTY,
    IS_NOT_EMPTY,
    IS_IN_READING_LIST,
    IS_NOT_IN_READING_LIST,
    FAILED,
    MISSING_INTERNET_CONNECTION,
    REMOVED,
    UNAUTHORIZED,
}
