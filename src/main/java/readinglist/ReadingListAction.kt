/*
 * Names the reading-list change a toggle performed, such as ADD.
 */
package readinglist

enum class ReadingListAction {
    ADD,
    CLEAR,
    REMOVE
}
