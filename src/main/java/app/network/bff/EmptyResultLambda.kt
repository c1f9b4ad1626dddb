/*
 * Failure fallback that supplies no replacement, so callers keep their own result.
 */
package app.network.bff

import dk.jp.android.entities.capi.template.ArticleTemplate

class EmptyResultLambda {
    suspend operator fun invoke(): FetchResult<ArticleTemplate>? {
        return null
    }
}
