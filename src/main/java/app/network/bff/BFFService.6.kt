package app.network.bff

import activityutils.extractServiceUrlId
import app.sync.LoadStrategy
import app.sync.SyncStatus
import dk.jp.android.entities.capi.servicePage.ServicePage
import dk.jp.common.JPLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import okhttp3.HttpUrl

class BFFService {
    /**
     * coroutineScope returns only after the launched IO job has also finished.
     */
    suspend fun getServicePageFromRoom(serviceId: String) = coroutineScope {
        suspendCancellableCoroutine<SyncResource<ServicePage>> { continuation ->
            launch(Dispatchers.IO) {
                val result = getServicePagesFromRoom(setOf(serviceId))
                // Takes the one page out of the batch lookup. A missing key gives null data, with
                // the batch's status and exception kept.
                continuation.resume(SyncResource(syncResult = result.syncResult, data = result.data?.get(serviceId), exception = result.exception))
            }
            // A cancellation with a cause is logged. A cancellation without one stays silent.
            continuation.invokeOnCancellation {
                if (it != null)
                JPLog.logError(tag, errorMessage, it)
            }
        }
    }

    /*
    * loads the service page from the source selected by [mode];
    * resumes with an IGNORED result when the service id is not a valid service url id
    */
    suspend fun getServicePage(serviceId: String, mode: LoadStrategy) = coroutineScope {
        suspendCancellableCoroutine<SyncResource<ServicePage>> { continuation ->
            launch(Dispatchers.IO) {
                val urlId = serviceId.extractServiceUrlId()
                val value = if (urlId != null) {
                    when (mode) {
                        LoadStrategy.ONLINE, LoadStrategy.INITIAL -> {
                            val url = HttpUrl.Builder().scheme("https").host("app-bff.newsroom.example")
                                .addPathSegment("capi/service")
                                .addQueryParameter("serviceId",urlId)
                                .addQueryParameter("siteName","2022091")
                                .build()
                            // A successful response is handed to savePage with the full serviceId,
                            // not the url id.
                            request(
                                url,
                                onResponse = { page: ServicePage -> savePage(serviceId, page) },
                                onNetworkError = { null }
                            )
                        }
                        LoadStrategy.ONLINE_WITH_FALLBACK -> {
                            // The fallback depends on data alone. Any result with null data,
                            // IGNORED included, triggers the second source.
                            getServicePage(serviceId, mode = LoadStrategy.ONLINE).run{
                                this.data?.let{this} ?: getServicePage(serviceId,mode = LoadStrategy.OFFLINE)
                            }
                        }
                        LoadStrategy.OFFLINE -> {
                            getServicePageFromRoom(serviceId)
                        }
                        LoadStrategy.OFFLINE_WITH_FALLBACK -> {
                            // The cached page wins. The network is tried only when the cache has
                            // no data.
                            getServicePage(serviceId, mode = LoadStrategy.OFFLINE).run{
                                this.data?.let{this} ?: getServicePage(serviceId,mode = LoadStrategy.ONLINE)
                            }
                        }
                        // This behaves the same as ONLINE_WITH_FALLBACK: online first, then
                        // offline.
                        LoadStrategy.AUTOMATIC -> {
                            getServicePage(serviceId, mode = LoadStrategy.ONLINE).run{
                                this.data?.let{this} ?: getServicePage(serviceId,mode = LoadStrategy.OFFLINE)
                            }
                        }
                    }
                }else null
                continuation.resume(value ?: SyncResource(syncResult = SyncStatus.IGNORED, data = null, exception = null))
            }
            continuation.invokeOnCancellation {
                if (it != null)
                JPLog.logError(tag, errorMessage, it)
            }
        }
    }
}
