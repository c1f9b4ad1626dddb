package readinglist

/**
 * Marks a reading-list row holder for ReadingListSwipeCallback.
 */
interface SwipeableItem
