package app.network.bff

import dk.jp.android.entities.jobAds.JobAd

internal class JobAdsResultHandler(
    private val service: BFFService
) : suspend (List<JobAd>) -> Unit {
    /**
     * InvokeFetchObjectCoroutine calls onResult only with a non-null list.
     */
    override suspend operator fun invoke(result: List<JobAd>) {
            service.insertJobAdsInRoom(result)
        }
}
