package app.network.bff

import dk.jp.android.entities.capi.servicePage.ServicePage

/**
 * As an onError fallback, it yields null, so callers keep their original result.
 */
internal suspend fun nullResult(): FetchResult<ServicePage>? = null
