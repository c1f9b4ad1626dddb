/*
 * Each call starts the block on the given dispatcher in a new parentless supervisor scope and
 * returns an awaitable wrapper.
 */
package app.async

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.async

internal class DispatcherScope(private val asyncDispatcher: CoroutineDispatcher) {
    fun <T> async(block: suspend () -> T): AsyncResult<T> {
        val deferred = asyncDispatcher.asCoroutineScope().async {
            return@async block()
        }
        return AsyncResult(deferred)
    }
}
