/*
 * Starts CacheFlushTask on Dispatchers.Default with CacheFlushExceptionHandler attached and
 * returns its Job without waiting for it.
 */
package app.sync

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext

class LaunchParseCoroutine(private val repository: FirestoreRepository) {
        suspend operator fun invoke(): Job {
            // The new scope has its own Job, so this coroutine is not a child of the caller and is
            // not cancelled with it.
            return CoroutineScope(EmptyCoroutineContext).launch(
                CacheFlushExceptionHandler(
                    repository,
                ) + Dispatchers.Default,
            ) {
                CacheFlushTask(repository).run()
            }
        }
    }
