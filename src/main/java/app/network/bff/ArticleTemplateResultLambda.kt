/*
 * Passes a fetched ArticleTemplate to the service so it is stored in Room.
 */
package app.network.bff

import dk.jp.android.entities.capi.template.ArticleTemplate

class ArticleTemplateResultLambda(
    private val service: BFFService,
) {
    suspend operator fun invoke(items: ArticleTemplate) {
        service.insertArticleTemplateInRoom(items)
    }
}
