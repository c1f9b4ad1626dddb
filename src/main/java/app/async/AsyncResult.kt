package app.async

import kotlinx.coroutines.Deferred

/**
 * Wraps a [Deferred] so that its result can be awaited.
 */
internal class AsyncResult<T>(job: Deferred<T>) {
    private val deferred: Deferred<T> = job

    /**
     * Suspends until the deferred finishes and rethrows its exception if it failed.
     */
    suspend fun await(): T {
        return deferred.await()
    }
}
