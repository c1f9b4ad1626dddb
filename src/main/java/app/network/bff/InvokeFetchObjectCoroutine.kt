/*
 * Fetches job ads and passes the outcome to one of two callbacks. A null value calls onNull, and a
 * non-null result from it replaces the fetched one. A value calls onResult, and the fetched result
 * is returned unchanged. Exceptions from either callback are logged with the URL.
 */
package app.network.bff

import app.sync.SyncStatus
import dk.jp.android.entities.jobAds.JobAd
import dk.jp.common.JPLog
import okhttp3.HttpUrl
import okhttp3.Request

internal class InvokeFetchObjectCoroutine (
    private val service: BFFService,
    private val url: HttpUrl?,
    private val builder: Request.Builder,
    private val method: BFFService.RequestMethod,
    private val onResult: suspend (List<JobAd>) -> Unit,
    private val onNull: suspend () -> SyncResource<List<JobAd>>?
) {
    suspend fun invoke(): SyncResource<List<JobAd>> {
        val crashlyticsKey = "url"
        val result: SyncResource<List<JobAd>> =
            FetchObjectOrNullCoroutine(
                service,
                url,
                builder,
                method
            ).fetch()

        val value = result.value
        if (value == null) {
            return try {
                // A null from onNull, as JobAdsNullResultCoroutine returns, keeps the fetched
                // result with its status and error.
                onNull()?: result
            } catch (e: Exception) {
                service.crashlytics?.setCustomKey(crashlyticsKey, url.toString())
                JPLog.logThrowable(
                    service.crashlytics,
                    service.tag,
                    e
                )
                // Only a failure in onNull changes the returned status.
                SyncResource(SyncStatus.GENERAL_ERROR, null, e)
            }
        }

        try {
            onResult(value)
        } catch (e: Exception) {
            service.crashlytics?.setCustomKey(crashlyticsKey, url.toString())
            JPLog.logThrowable(
                service.crashlytics,
                service.tag, e
            )
        }
        return result
    }
}
