package app.network.bff

import app.sync.LoadStrategy
import dk.jp.android.entities.jobAds.JobAd
import kotlinx.coroutines.coroutineScope
import wm.u_2
import wm.z_2

class JobAdsFetchCoroutine(private val loadStrategy: LoadStrategy, private val service: BFFService) {
    // Fallback strategies try the other source when the first result carries no value
    suspend operator fun invoke(): SyncResource<List<JobAd>> = when (loadStrategy) {
        // AUTOMATIC behaves exactly like ONLINE_WITH_FALLBACK. The second source's result is
        // returned as is, even when its value is also null.
        LoadStrategy.ONLINE_WITH_FALLBACK, LoadStrategy.AUTOMATIC ->
            service.fetchJobAds(
                LoadStrategy.ONLINE
            ).takeIf { it.value != null }
                ?: service.fetchJobAds(LoadStrategy.OFFLINE)
        LoadStrategy.OFFLINE_WITH_FALLBACK ->
            service.fetchJobAds(LoadStrategy.OFFLINE)
                .takeIf { it.value != null }
                ?: service.fetchJobAds(LoadStrategy.ONLINE)
        // Plain OFFLINE reads Room only, with no network fallback.
        LoadStrategy.OFFLINE -> service.getJobAdsFromRoom(service.database)
        LoadStrategy.ONLINE, LoadStrategy.INITIAL ->
            coroutineScope {
                // Issues a GET with no request body to the jobs path over https.
                InvokeFetchObjectOrNullCoroutine(service, u_2.a_2()
                    .C("https")
                    .r("api.newsapp.example")
                    .a("jobs")
                    .b("siteName", "2022091")
                    .e(), z_2.a_2(), BFFService.RequestMethod(BFFService.HttpMethod.GET, null), JobAdsResultHandler(
                    service
                ), JobAdsNullResultCoroutine()
                ).invoke(this)
            }
    }
}
