/*
 * Fetches Declarations for a language through the inherited ETag-aware fetcher, then decodes the
 * returned body. The request is built lazily inside a lambda from the language request factory and
 * the inherited request headers.
 */
package app.tcf

import app.cache.EtagCacheStorage
import app.network.EtagNetworkFetcher
import app.vendorlist.LanguageRequestFactory
import com.usercentrics.tcf.core.model.gvl.Declarations
import json.JsonCodec
import json.defaultJson
import kotlinx.serialization.decodeFromString
import logging.ConsentLogger
import network.NetworkStrategy

internal class DeclarationsRepository(
    private val tcfDeclarationsApi: LanguageRequestFactory,
    private val jsonParser: JsonCodec,
    logger: ConsentLogger,
    etagCacheStorage: EtagCacheStorage,
    networkStrategy: NetworkStrategy,
) : EtagNetworkFetcher(logger, etagCacheStorage, networkStrategy), DeclarationsProvider {

    override fun fetchDeclarations(language: String): Declarations {
        val body = fetchBody { tcfDeclarationsApi.createRequest(language, requestHeaders()) }
        return parseDeclarations(body)
    }

    /**
     * Fixed key passed to the base fetcher; it is the same for every language.
     */
    override val cacheKey: String = "tcf-declarations"

    // Decodes with the shared Json instance, not the injected parser
    fun parseDeclarations(responseBody: String): Declarations {
        // Malformed JSON makes decodeFromString throw, and fetchDeclarations lets that propagate.
        return defaultJson().decodeFromString<Declarations>(responseBody)
    }
}
