package app.network.bff

import dk.jp.android.entities.jobAds.JobAd

internal class JobAdsNullResultCoroutine {
    /**
     * Always null, so InvokeFetchObjectCoroutine returns the fetch result unchanged.
     */
    suspend operator fun invoke(): SyncResource<List<JobAd>?>? =
        null
}
