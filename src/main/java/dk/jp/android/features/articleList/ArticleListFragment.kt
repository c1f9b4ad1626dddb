package dk.jp.android.features.articleList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.databinding.ArticleListBinding
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.features.shared.BaseFragment
import no.energiwatch.R

/**
 * The article list of the front page or of the section chosen in the drawer. Shows its loading
 * state until content arrives.
 */
class ArticleListFragment : BaseFragment() {

    private var binding: ArticleListBinding? = null
    private var currentSection: SectionsItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ArticleListBinding.bind(inflater.inflate(R.layout.fragment_article_list, container, false)).also { binding = it }.rootView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.progressBar?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    fun getCurrentSectionUrl(): String? = currentSection?.url

    fun selectSection(item: SectionsItem, addToBackStack: Boolean) {
        currentSection = item
        getArticleListActivity()?.setToolbarTitle(item.getDisplayTitle(context))
    }
}
