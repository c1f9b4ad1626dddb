/*
 * Chooses where job ads come from, based on the load strategy: the network, the Room cache, or one
 * followed by the other as a fallback. The fallback cases call service.fetchJobAds at most twice,
 * each time with the plain ONLINE or OFFLINE strategy.
 */
package app.network.bff

import app.sync.LoadStrategy
import dk.jp.android.entities.jobAds.JobAd
import kotlinx.coroutines.coroutineScope
import okhttp3.HttpUrl
import okhttp3.Request

class JobAdsFetchCoroutine(private val loadStrategy: LoadStrategy, private val service: BFFService) {
    // Fallback strategies try the other source when the first result carries no value
    suspend operator fun invoke(): SyncResource<List<JobAd>> = when (loadStrategy) {
        // AUTOMATIC takes the same path as ONLINE_WITH_FALLBACK. The second fetch's result is
        // returned as it is, even when its value is also null.
        LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC ->
            service.fetchJobAds(
                LoadStrategy.ONLINE
            ).takeIf { it.value != null }
                ?: service.fetchJobAds(LoadStrategy.OFFLINE)
        LoadStrategy.OFFLINE_WITH_FALLBACK ->
            service.fetchJobAds(LoadStrategy.OFFLINE)
                .takeIf { it.value != null }
                ?: service.fetchJobAds(LoadStrategy.ONLINE)
        // OFFLINE reads straight from the service's Room database, with no network call.
        LoadStrategy.OFFLINE -> service.getJobAdsFromRoom(service.database)
        LoadStrategy.ONLINE, LoadStrategy.INITIAL ->
            coroutineScope {
                // Builds a GET request to the jobs path with a fixed siteName query parameter,
                // then passes it on with JobAdsResultHandler and JobAdsNullResultCoroutine to
                // InvokeFetchObjectOrNullCoroutine.
                InvokeFetchObjectOrNullCoroutine(service, HttpUrl.Builder()
                    .scheme("https")
                    .host("api.newsapp.example")
                    .addPathSegments("jobs")
                    .addQueryParameter("siteName", "2022091")
                    .build(), Request.Builder(), BFFService.RequestMethod(BFFService.HttpMethod.GET, null), JobAdsResultHandler(
                    service
                ), JobAdsNullResultCoroutine()
                ).invoke()
            }
    }
}
