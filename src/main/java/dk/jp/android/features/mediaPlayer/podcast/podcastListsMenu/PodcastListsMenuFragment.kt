/*
 * Shows a list of podcast shows for one menu item. The item arrives through the fragment arguments
 * and is read in onCreate. onViewCreated attaches the adapter and then calls populateSections.
 * populateSections turns each child section's url into a Spreaker show id and pairs an episodes
 * download with a show download in a SpreakerBlock. The whole list then goes to the adapter in one
 * go.
 */
package dk.jp.android.features.mediaPlayer.podcast.podcastListsMenu

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.PodcastListFragmentBinding
import quasatix.SpreakerBlock
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.entities.spreaker.show.SpreakerShow
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.android.features.shared.BaseFragment
import dk.jp.android.utils.downloadClassAsync
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import adapters.PodcastListsAdapter
import no.energiwatch.R

/**
 * Fragment for podcast lists, built from widget.spreaker.com links.
 */
class PodcastListsMenuFragment : BaseFragment() {

    /**
     * Created once per fragment instance, so it outlives view recreation; onViewCreated attaches
     * it again each time.
     */
    private val adapter = PodcastListsAdapter()
    private var menuItem: SectionsItem? = null
    private var _binding: PodcastListFragmentBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView, which is why most callers use safe
     * calls.
     */
    private val binding get() = _binding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        // API 33 and later use the typed getParcelable overload, older versions the untyped one;
        // menuItem stays null when there are no arguments.
        menuItem = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle?.getParcelable(PODCAST_LISTS_MENUITEM_BUNDLE_KEY, SectionsItem::class.java)
        } else {
            bundle?.getParcelable(PODCAST_LISTS_MENUITEM_BUNDLE_KEY)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = PodcastListFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        binding?.apply {
            // The adapter lives longer than the view, so it is detached here rather than left
            // attached to the destroyed RecyclerView.
            podcastList.adapter = null
            podcastList.layoutManager = null
        }
        _binding = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be attached before populateSections, which reads it back from the
        // RecyclerView.
        binding?.podcastList?.layoutManager = LinearLayoutManager(binding?.podcastList?.context)
        binding?.podcastList?.adapter = adapter
        val activity = getArticleListActivity()
        if (activity != null) {
            val title = menuItem?.getDisplayTitle(context)
            if (title != null) {
                // The divider and section title are only updated when the activity is present and
                // the item has a display title.
                activity.lifecycleScope.launch(Dispatchers.Main) {
                    val dividerColor = ContextCompat.getColor(activity, R.color.colorPrimary)
                    activity.updateDividerColor(dividerColor)

                    activity.updateSectionList(title, false)
                }
            }
        }
        // With null children the loop is skipped and the adapter receives an empty list.
        populateSections(menuItem?.children)
    }

    /**
     * This is where the podcast sections are actually created and added to the adapter.
     * @param sectionItems The sections to add.
     */
    fun populateSections(sectionItems: List<SectionsItem>?) {
        // Returns without doing anything when the view or its adapter is not there yet.
        val podcastAdapter = binding?.podcastList?.adapter as? PodcastListsAdapter ?: return
        val sections = mutableListOf<SpreakerBlock>()
        sectionItems?.forEach {
            val regex = Regex("https://widget.spreaker.com/player\\?show_id=([0-9]+).*", RegexOption.IGNORE_CASE)
            var podcast_id: String? = it.url
            // If we already have numbers, take them as they are, else try and parse the numbers out of .url
            if (podcast_id != null && !TextUtils.isDigitsOnly(podcast_id)) {
                val urlString = it.url ?: ""
                podcast_id = regex.find(urlString)?.destructured?.component1()
            }
            if (podcast_id != null) {
                // Get the urls
                val url = SpreakerShowEpisodes.Utils.getHttpUrlFromId(podcast_id)
                // A section is kept only when both the episodes URL and the show URL can be built
                // from the id.
                val url2 = if (url != null) SpreakerShow.Utils.getHttpUrlFromId(podcast_id) else null
                if (url != null && url2 != null) {
                    val ep1async: Deferred<SpreakerShowEpisodes?> = url.downloadClassAsync<SpreakerShowEpisodes>()
                    val ep2async: Deferred<SpreakerShow?> = url2.downloadClassAsync<SpreakerShow>()
                    // Lambdas that request the same two downloads again, each call giving new
                    // Deferred values, unlike ep1async and ep2async.
                    val block1 =
                        Pair({ url.downloadClassAsync<SpreakerShowEpisodes>() },
                        { url2.downloadClassAsync<SpreakerShow>() })
                    val block = SpreakerBlock(ep1async, ep2async, block1)

                    sections.add(block)
                }
            }
        }
        // Replaces the whole list, and every row is redrawn because no finer change notification
        // is sent.
        podcastAdapter.setSections(sections)
        podcastAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val PODCAST_LISTS_MENUITEM_BUNDLE_KEY = "PODCAST_LISTS_MENUITEM_BUNDLE_KEY"

        /**
         * The item is stored in the arguments under the key that onCreate reads back.
         */
        fun newInstance(podcastMenuitem: SectionsItem): PodcastListsMenuFragment {
            val sectionPageFragment = PodcastListsMenuFragment()
            val args = Bundle()
            args.putParcelable(PODCAST_LISTS_MENUITEM_BUNDLE_KEY, podcastMenuitem)
            sectionPageFragment.arguments = args
            return sectionPageFragment
        }
    }
}
