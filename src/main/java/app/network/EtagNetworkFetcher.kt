package app.network

import app.cache.EtagCacheStorage
import app.etag.BaseEtagFetcher
import com.usercentrics.sdk.errors.UsercentricsException
import logging.ConsentLogger
import network.NetworkStrategy
import rest.ApiResponse

/**
 * A network fetcher that raw-fetches response body and headers, with ETag-caching and strategy-based option to skip network.
 */
internal abstract class EtagNetworkFetcher(
    logger: ConsentLogger,
    etagCacheStorage: EtagCacheStorage,
    val networkStrategy: NetworkStrategy
) : BaseEtagFetcher(logger, etagCacheStorage) {

    /**
     * Provide the pre-cached "Not Modified" (304) response from cache.
     *
     * @return Api response
     */
    fun notModifiedResponse(): ApiResponse =
        ApiResponse(
            headers = emptyMap(),
            body = cachedEtag(),
            statusCode = 304
        )

    /**
     * Based on action block, yielding a native [ApiResponse],
     * fetch original response body based on ETag-caching, or skip networking call based on [NetworkStrategy].
     *
     * @param apiRequest Request yielding the raw api response
     *
     * @return Response whose body is pre-cached if skipping, or network-fetched / validated for ETag if not skipping.
     */
    fun fetchResponse(apiRequest: () -> ApiResponse): ApiResponse {
        // When the strategy says to skip, the request block is never run and the cached body comes
        // back as a 304.
        if (networkStrategy.shouldSkipNetwork()) return notModifiedResponse()

        val response = apiRequest()

        // Only 200 and 304 are accepted. Any other status, including other 2xx codes, throws
        // UsercentricsException.
        val body = when (response.statusCode) {
            200 -> parseBody(response)
            // A 304 means the server copy is unchanged, so the body is read from the ETag cache.
            304 -> cachedEtag()
            else -> throw UsercentricsException("Invalid Network Response")
        }

        // Headers and status come from the live response; only the body may be replaced.
        return ApiResponse(
            headers = response.headers,
            body = body,
            statusCode = response.statusCode
        )
    }

    /**
     * Based on action block, yielding a native [ApiResponse],
     * fetch original response body based on ETag-caching, or skip networking call based on [NetworkStrategy].
     *
     * @param apiRequest Request yielding the raw api response
     *
     * @return Original response body of a response that's potentially pre-cached *and* ETag fetched / validated
     */
    fun fetchBody(apiRequest: () -> ApiResponse): String {
        return fetchResponse(apiRequest).body
    }
}
