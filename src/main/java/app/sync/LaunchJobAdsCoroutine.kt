/*
 * Launches the remote-config flush on Dispatchers.Default in a fresh scope, with
 * CacheExceptionLogger handling failures, and returns the Job without awaiting it.
 */
package app.sync

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LaunchJobAdsCoroutine(
    private val repository: BFFRepository,
) {
    suspend fun run() = CoroutineScope(EmptyCoroutineContext).launch(CacheExceptionLogger(repository) + Dispatchers.Default) {
        FlushCacheCoroutine(repository).run()
    }
}
