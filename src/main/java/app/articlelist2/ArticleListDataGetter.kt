package app.articlelist2

import app.network.bff.Resource
import articlelist.ArticleListSection
import dk.jp.android.features.articleList.ArticleListViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Builds the article list of one front page or section and hands it out on [articleFlow]:
 * loading first, then the section or an error. Flavours (BFF front page, template) fill it in
 * [getArticleListPackageResource].
 */
abstract class ArticleListDataGetter {
    val articleFlow: MutableStateFlow<Resource<ArticleListSection>> = MutableStateFlow(Resource.loading(null))

    abstract suspend fun getArticleListPackageResource(resourceId: String)

    /** A null id stands for the front page. */
    suspend fun prepare(resourceId: String?) = getArticleListPackageResource(resourceId ?: ArticleListViewModel.resolveTemplateId(null))

    fun getArticleFlow(): StateFlow<Resource<ArticleListSection>> = articleFlow

    fun resourceFlow(): MutableStateFlow<Resource<ArticleListSection>> = articleFlow
}
