/*
 * Row kinds for the reading list: no-more, loading, no-connection, item.
 */
package readinglist

enum class ReadingListViewType {
    VIEW_NO_MORE,
    VIEW_LOADING,
    VIEW_NO_INTERNET_CONNECTION,
    VIEW_ITEM
}
