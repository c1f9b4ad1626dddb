package app.cache

/**
 * Keeps the last ETag and body of each cached response, by key.
 */
interface EtagCacheStorage {
    fun getEtag(key: String): String?

    fun getBody(key: String): String?

    fun store(key: String, etag: String, body: String)
}
