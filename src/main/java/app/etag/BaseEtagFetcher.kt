package app.etag

import app.cache.EtagCacheStorage
import com.usercentrics.sdk.errors.UsercentricsException
import logging.ConsentLogger
import rest.ApiResponse

/**
 * ETag caching for one resource, stored under [cacheKey]: sends If-None-Match, keeps the body of every 200 that
 * carries an ETag, and hands the kept body back for a 304.
 */
abstract class BaseEtagFetcher(
    private val logger: ConsentLogger,
    private val etagCacheStorage: EtagCacheStorage
) {
    abstract val cacheKey: String

    fun requestHeaders(): Map<String, String> =
        etagCacheStorage.getEtag(cacheKey)?.let { mapOf("If-None-Match" to it) } ?: emptyMap()

    fun cachedEtag(): String =
        etagCacheStorage.getBody(cacheKey) ?: throw UsercentricsException("No cached response for $cacheKey")

    fun parseBody(response: ApiResponse): String {
        val etag = response.headers.entries.firstOrNull { it.key.equals("ETag", ignoreCase = true) }?.value
        if (etag != null) {
            etagCacheStorage.store(cacheKey, etag, response.body)
        } else {
            logger.log("No ETag for $cacheKey")
        }
        return response.body
    }
}
