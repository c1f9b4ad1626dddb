/*
 * An onNull callback that always returns null, so the fetched result is kept unchanged.
 */
package app.network.bff

import dk.jp.android.entities.jobAds.JobAd

internal class JobAdsNullResultCoroutine : suspend () -> SyncResource<List<JobAd>>? {
    override suspend operator fun invoke(): SyncResource<List<JobAd>>? =
        null
}
