package app.sync

import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

/**
 * Fetches the menu into parsedMenuCache (which tells the menu listener); a failed fetch keeps the menu already held.
 */
internal class UpdateMenuCoroutine(
    private val repository: BFFRepository,
    private val method: LoadStrategy,
    private val continuation: CancellableContinuation<Unit>,
) {
    suspend fun run() {
        repository.bffService.fetchMenu(method).data?.let { repository.parsedMenuCache = it }
        continuation.resume(Unit)
    }
}
