package app.network.bff

import dk.jp.android.entities.jobAds.JobAd

internal class JobAdsResultHandler(
    private val service: BFFService
) {
    /**
     * Accepts null, but InvokeFetchObjectCoroutine only calls onResult with a non-null list.
     */
    suspend operator fun invoke(result: List<JobAd>?) {
            service.insertJobAdsInRoom(result)
        }
}
