/*
 * Suspends the caller while ExecuteHttpCallCoroutine runs the call on the IO dispatcher in the
 * given scope, then resumes with its SyncResource. responseRef is passed through unchanged, so the
 * caller can read the raw Response.
 */
package app.network.bff

import app.network.bff.BFFService.ResponseData
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

class ExecuteHttpCallRequest(
    private val responseRef: Ref.ObjectRef<Response?>,
    private val call: Call,
    private val service: BFFService,
    private val request: Request,
) {
    suspend fun invoke(scope: CoroutineScope): SyncResource<ResponseData> {
        return suspendCancellableCoroutine { continuation ->
            scope.launch(Dispatchers.IO) {
                continuation.resume(ExecuteHttpCallCoroutine(responseRef, call, service, request).invoke())
            }
            // If the waiting coroutine is cancelled, the cancel handler aborts the in-flight
            // OkHttp call and logs the cause.
            continuation.invokeOnCancellation {
                ExecuteHttpCallCancelHandler(call, service).invoke(it)
            }
        }
    }
}
