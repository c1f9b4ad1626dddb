/*
 * Small collection helpers whose Boolean results come straight from the underlying add or remove.
 */
package app.ext

fun <T> MutableList<T>.addIfAbsent(item: T) = if (contains(item)) false else add(item)

/**
 * A null receiver stays null; only a non-null empty collection becomes null.
 */
fun <T : Collection<*>> T?.emptyToNull() = if (this?.isEmpty() == true) null else this

fun <T : CharSequence> Iterable<T>.filterNotBlank() = filterNot { it.isBlank() }

fun <E> MutableSet<E>.addOrRemove(item: E, isAdd: Boolean) = if (isAdd) add(item) else remove(item)
