package app.articlelist2

import articlelist.ArticleListSection
import app.network.bff.Resource

/**
 * Emits the section content to the resource flow as a successful resource.
 */
internal suspend fun CAPIArticleListDataGetter.emitSectionResource(
    section: ArticleListSection
) {
    // Only a success state is ever emitted from here, never loading or error.
    resourceFlow().emit(Resource.success(section))
}
