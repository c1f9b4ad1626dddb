/*
 * Fetches legal-basis translations for a language through an ETag-aware network fetcher and
 * decodes the JSON body into a localization object. The request runs inside fetchBody, which
 * receives the source call built with the language and the request headers. The class also
 * supplies a fixed cache key to the base fetcher.
 */
package translation

import app.cache.EtagCacheStorage
import app.network.EtagNetworkFetcher
import app.translations.TranslationsSource
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import json.JsonCodec
import json.defaultJson
import kotlinx.serialization.decodeFromString
import logging.ConsentLogger
import network.NetworkStrategy

internal class TranslationRepository(
    private val api: TranslationsSource,
    val jsonParser: JsonCodec,
    logger: ConsentLogger,
    etagCacheStorage: EtagCacheStorage,
    networkStrategy: NetworkStrategy
) : EtagNetworkFetcher(logger, etagCacheStorage, networkStrategy), LegalBasisLocalizer {
    override fun getLocalization(language: String): LegalBasisLocalization {
        val response = fetchBody { api.fetchTranslations(language, requestHeaders()) }

        return parseResponse(response)
    }

    override val cacheKey: String
        get() = "translations"

    private fun parseResponse(responseBody: String): LegalBasisLocalization {
        val serialization = defaultJson()

        // Malformed or mismatched JSON makes decodeFromString throw, and the exception reaches the
        // caller of getLocalization.
        return serialization.decodeFromString(responseBody)
    }
}
