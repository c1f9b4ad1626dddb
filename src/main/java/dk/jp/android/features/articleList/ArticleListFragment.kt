/*
 * Shows articles from the activity's view model in a RecyclerView, with a spinner and
 * swipe-to-refresh. onViewCreated attaches the adapter, then starts view-lifecycle coroutines that
 * refresh on pull, collect the article flow into the adapter and ask the activity to load content.
 * The binding exists only between onCreateView and onDestroyView, while the adapter lives as long
 * as the fragment.
 */
package dk.jp.android.features.articleList

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.articlelist.ArticleListAdapter
import app.databinding.ArticleListBinding
import app.network.bff.Resource
import app.sync.LoadStrategy
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.features.shared.BaseFragment
import kotlinx.coroutines.launch
import no.energiwatch.R

/**
 * The article list of the front page or of the section chosen in the drawer. Shows its loading
 * state until content arrives.
 */
class ArticleListFragment : BaseFragment() {

    private var binding: ArticleListBinding? = null
    /**
     * Stays null until selectSection is called, so both section getters give null before that.
     */
    private var currentSection: SectionsItem? = null
    private val adapter = ArticleListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ArticleListBinding.bind(inflater.inflate(R.layout.fragment_article_list, container, false)).also { binding = it }.rootView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Visible from the start; the flow collector hides it once a resource with a status other
        // than LOADING arrives.
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.recyclerView?.layoutManager = LinearLayoutManager(view.context)
        binding?.recyclerView?.adapter = adapter
        // With no activity the method stops here: no refresh listener, no collection, and the
        // spinner stays on.
        val activity = getArticleListActivity() ?: return
        binding?.swipeRefresh?.setOnRefreshListener {
            viewLifecycleOwner.lifecycleScope.launch {
                activity.refreshData(LoadStrategy.ONLINE_WITH_FALLBACK)
                // Reset only after refreshData has returned, so the indicator covers the whole
                // reload.
                binding?.swipeRefresh?.isRefreshing = false
            }
        }
        // The list shows the view model's current section; the spinner only while it loads.
        viewLifecycleOwner.lifecycleScope.launch {
            activity.getArticleListViewModelOf().getArticleFlow().collect { resource ->
                binding?.progressBar?.visibility = if (resource.status == Resource.Status.LOADING) View.VISIBLE else View.GONE
                // Data may come with any status; a resource with null data leaves the list
                // unchanged.
                resource.data?.let { adapter.updateContent(context, it.articleListContent, it.positionTemplates) }
            }
        }
        viewLifecycleOwner.lifecycleScope.launch { activity.loadFragmentContent(this@ArticleListFragment) }
    }

    override fun onDestroyView() {
        // Detached first because the adapter outlives the view.
        binding?.recyclerView?.adapter = null
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        getArticleListActivity()?.updateNavigation(this, true)
    }

    fun getCurrentSectionUrl(): String? = currentSection?.url

    fun getCurrentSectionTitle(): String? = currentSection?.getDisplayTitle(context)

    fun selectSection(item: SectionsItem, addToBackStack: Boolean) {
        currentSection = item
        getArticleListActivity()?.setToolbarTitle(item.getDisplayTitle(context))
    }
}
