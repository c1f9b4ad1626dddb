package app.util

/**
 * Returns an array of strings containing only non-empty elements from the given vararg.
 *
 * @param elements The input strings to filter
 * @return Array<String> containing only non-empty strings
 */
fun filterNotEmpty(vararg elements: String): Array<String> {
    return elements.filter { it.isNotEmpty() }.toTypedArray()
}

/**
 * Converts an empty string to null, otherwise returns the original string.
 */
fun String?.emptyToNull(): String? = if (this?.isEmpty() == true) null else this

/**
 * Checks if a collection has more than one element.
 */
fun <E> Collection<E>.hasMoreThanOne(): Boolean = this.size > 1

/**
 * Sorts the elements by the string extracted with the selector.
 *
 * @param naturalOrder When true, uses the natural string order; otherwise compares case-insensitively
 * @param selector Function to extract the string to sort by
 * @return A sorted copy of the collection
 */
fun <T> Iterable<T>.sortedBySelector(
    naturalOrder: Boolean = false,
    selector: (T) -> String
): List<T> {
    return if (naturalOrder) {
        // compareValues uses String.compareTo, so uppercase letters sort before lowercase ones,
        // e.g. "Zeta" before "alpha".
        sortedWith(Comparator { v1, v2 -> compareValues(selector(v1), selector(v2)) })
    } else {
        val comparator = String.CASE_INSENSITIVE_ORDER
        // Strings differing only in case compare equal, and sortedWith is stable, so such elements
        // keep their input order.
        sortedWith(Comparator { v1, v2 -> comparator.compare(selector(v1), selector(v2)) })
    }
}
