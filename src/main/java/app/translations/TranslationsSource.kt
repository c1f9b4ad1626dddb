/*
 * Abstracts fetching a language's translations with request headers; TranslationsClient implements
 * it.
 */
package app.translations

import rest.ApiResponse

interface TranslationsSource {
    fun fetchTranslations(language: String, headers: Map<String, String>): ApiResponse
}
