/*
 * Runs an OkHttp call synchronously and wraps the outcome in a SyncResource carrying the status
 * code and body text as ResponseData.
 */
package app.network.bff

import app.network.bff.BFFService.ResponseData
import app.sync.SyncStatus
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import kotlin.jvm.internal.Ref
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response

class ExecuteHttpCallCoroutine(
    private val responseRef: Ref.ObjectRef<Response?>,
    private val call: Call,
    private val service: BFFService,
    private val request: Request,
) {
    operator fun invoke(): SyncResource<ResponseData> {
        return try {
            val response = call.execute()
            // The raw Response is stored in the shared reference, so a caller holding the same
            // ObjectRef can reach it after this returns.
            responseRef.element = response
            SyncResource(SyncStatus.OK, ResponseData(response.code, response.body?.string()))
        } catch (e1: Exception) {
            service.crashlytics?.setCustomKey("url", request.url.toString())
            JPLog.logThrowable(service.crashlytics, service.tag, e1, "")
            // Any exception yields a null payload. The status is NO_NET when the monitor reports
            // no connection, and GENERAL_ERROR otherwise.
            SyncResource(
                if (!NetworkConnectivityMonitor.isConnected()) SyncStatus.NO_NET else SyncStatus.GENERAL_ERROR,
                null,
                exception = e1
            )
        }
    }
}
