/*
 * Fills a navigation drawer menu from section items emitted by its view model and turns taps on
 * menu entries and header buttons into callbacks on a weakly held MenuActionListener, then calls
 * closeDrawer on getArticleListActivity() when that returns non-null. onCreateView inflates the
 * binding, wires the header buttons and starts two lifecycle-bound collectors. renderMenu rebuilds
 * the menu and a parallel sectionsItems list whose index equals each entry's item id. updateUser
 * refreshes the login title and header on access changes. Since binding is cleared in
 * onDestroyView and listener in onDetach, every UI path null-checks both.
 */
package dk.jp.android.features.drawerMenu

import activityutils.getSimpleClassName
import activityutils.nullIfBlank
import activityutils.tagFor
import activityutils.toVisibility
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.android.material.navigation.NavigationView
import config.AppConfig
import dagger.hilt.android.AndroidEntryPoint
import databinding.DrawerHeaderBinding
import databinding.DrawerMenuBinding
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.features.shared.BaseFragment
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint(BaseFragment::class)
class DrawerMenuFragment : Hilt_DrawerMenuFragment() {
    private val viewModel: DrawerMenuViewModel by viewModels()

    /**
     * Replaced on every renderMenu; position in this list equals the itemId of the matching menu
     * entry, which updateLoginItemTitle relies on.
     */
    var sectionsItems: List<SectionsItem> = listOf()
    var binding: DrawerMenuBinding? = null
    /**
     * Held weakly so the fragment does not keep the listener alive; a cleared reference makes
     * every callback a no-op.
     */
    private var listener: WeakReference<MenuActionListener>? = null

    interface MenuActionListener {
        fun onSectionSelected(item: SectionsItem, addToBackStack: Boolean = false)
        fun onLoginRequested()
        fun onSupportRequested()
        fun onDebugAction(title: String?)
        fun onPodcastShowSelected(item: SectionsItem)
        fun onPodcastMenuItemSelected(item: SectionsItem)
        fun onSectionOpened(item: SectionsItem)
    }

    /**
     * Marker only: onAttach rejects any host context that does not implement it.
     */
    interface DrawerMenuListener

    /**
     * Replaces whatever onAttach stored; a later onAttach with a MenuActionListener context
     * overwrites this value again.
     */
    fun setListener(listener: WeakReference<MenuActionListener>?) {
        this.listener = listener
    }

    /*
     * ---------- Drawer menu button handling ----------
     */

    private fun onAccountClick(v: View) {
        listener?.get()?.onLoginRequested()
        getArticleListActivity()?.closeDrawer()
    }

    private fun onSupportClick(v: View) {
        listener?.get()?.onSupportRequested()
        getArticleListActivity()?.closeDrawer()
    }

    /**
     * Forwards only when the debug flag is on; onCreateView also hides and disables the button
     * when it is off.
     */
    private fun onDebugMenuClick(v: View) {
        if (AppConfig.debug_menu_enabled) {
            listener?.get()?.onDebugAction("DEBUG")
            getArticleListActivity()?.closeDrawer()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The two checks are independent, so a host may implement only DrawerMenuListener and
        // leave listener null until setListener is called.
        if (context !is DrawerMenuListener) {
            throw RuntimeException("$context must implement DrawerMenuListener").fillInStackTrace()
        }
        if (context is MenuActionListener) {
            listener = WeakReference(context)
        }
    }

    /**
     * Handle the navigation item selected.
     * @param menuItem The menu item that was selected.
     * @return always true, the selection is always handled.
     * to see how the menus are generated, see: [renderMenu]
     */
    private fun onNavigationItemSelected(
        newMenuItems: List<SectionsItem>,
        menuItem: MenuItem,
    ): Boolean {
        // Uses itemId as a list index, which holds because renderMenu hands out ids 0, 1, 2… and
        // appends one list entry per id. Example: [A, B with children x, y] gives ids 0=A, 1=B,
        // 2=x, 3=y. An id outside the list throws IndexOutOfBoundsException.
        val sectionsItem = newMenuItems[menuItem.itemId]
        handleSectionSelected(item = sectionsItem)
        return true
    }

    /**
     * Find the navigation header.
     */
    private fun findNavigationHeader(navigation: NavigationView): DrawerHeaderBinding? {
        // Only header 0 is looked at; if its root is not a LinearLayoutCompat, null is returned
        // and all header binding is skipped.
        val headerView = navigation.getHeaderView(0)
        if (headerView is LinearLayoutCompat) {
            return DrawerHeaderBinding.bind(headerView)
        }
        return null
    }

    private fun handleSectionSelected(item: SectionsItem) {
        // Dispatch is by type string and every branch falls through to closing the drawer;
        // "podcast_show" arrives here when renderMenu stored a single show in place of its podcast
        // menu item.
        when (item.type) {
            "podcast_menuitem" -> {
                listener?.get()?.onPodcastMenuItemSelected(item)
            }

            "blank_login" -> {
                // Login is handled by the view model rather than the listener.
                viewModel.startLogin(getArticleListActivity())
            }

            "blank_debug" -> {
                listener?.get()?.onDebugAction(item.getDisplayTitle(context))
            }

            "service_page", "service_page_2", "service_page_3" -> {
                listener?.get()?.onSectionOpened(item)
            }

            "podcast_show" -> listener?.get()?.onPodcastShowSelected(item)

            else -> {
                listener?.get()?.onSectionSelected(item)
            }
        }
        getArticleListActivity()?.closeDrawer()
    }

    /*
     * ---------- Menu handling  ----------
     */

    /**
     * Renders the navigation menu from the given sections and makes sure the login item title
     * is updated according to the user's login state.
     */
    private fun renderMenu(list: List<SectionsItem>) {
        // Without a view there is nothing to render, and the field list is left unchanged.
        val navigation = binding?.navigation ?: return
        // Local list shadows the field until the loop finishes; ids and list positions must
        // advance together.
        val sectionsItems = mutableListOf<SectionsItem>()
        navigation.menu.clear()

        var indexRow = 0
        var indexItem = 0
        var currentGroupId = 0

        while (indexRow < list.size) {
            val sectionsItem = list[indexRow]
            val previousSectionsItem = if (indexRow > 0) list[indexRow - 1] else null

            // Start a new menu group after an item with children or a login section.
            if (previousSectionsItem?.children?.isNotEmpty() == true ||
                viewModel.isLoginSection(previousSectionsItem)
            ) {
                // Example for [A, B with children, C]: A and B get group 0, the submenu bump below
                // moves B's children to group 1, and C then gets group 2 because B had children.
                currentGroupId += 1
            }

            if (sectionsItem.type == "podcast_menuitem") {
                // Podcast Menu Item with shows.
                val podcastMenuItem = sectionsItem
                val children = podcastMenuItem.children
                if (children != null) {
                    val filtered = children.filter { it.type == "podcast_show" }
                    // takeIf turns an empty list into null, so a podcast menu item with no
                    // podcast_show children (or null children) gets no menu entry and uses no id.
                    val podcastShows = filtered.takeIf { it.isNotEmpty() }

                    if (podcastShows != null) {
                        navigation.menu.add(
                            /* groupId = */ currentGroupId,
                            /* itemId = */ indexItem++,
                            /* order = */ 0,
                            podcastMenuItem.getDisplayTitle(context = navigation.context),
                        )

                        // A single show is selected directly instead of the podcast menu item.
                        if (podcastShows.size == 1) {
                            // The menu shows the podcast item's title, but selection resolves to
                            // the show itself, so handleSectionSelected calls
                            // onPodcastShowSelected.
                            sectionsItems.add(podcastShows[0])
                        } else {
                            sectionsItems.add(podcastMenuItem)
                        }
                    }
                }
            } else {
                // Check for children in the sections item.
                val children = sectionsItem.children
                if (children != null && children.isNotEmpty()) {
                    // Add the current item to the menu.
                    val subMenu =
                        navigation.menu.addSubMenu(
                            /* groupId = */ currentGroupId,
                            /* itemId = */ indexItem++,
                            /* order = */ 0,
                            sectionsItem.getDisplayTitle(context = navigation.context),
                        )
                    // Children of this submenu go into a fresh group, separate from the parent
                    // entry.
                    currentGroupId += 1

                    if (subMenu != null) {
                        // If the menu item has children, add them to the added item as menu items.
                        sectionsItems.add(sectionsItem)
                        sectionsItem.children?.forEach { child ->
                            subMenu.add(
                                /* groupId = */ currentGroupId,
                                /* itemId = */ indexItem++,
                                /* order = */ 0,
                                child.getDisplayTitle(context = navigation.context),
                            )
                            sectionsItems.add(child)
                        }
                    }
                } else {
                    // Add the menu item to the menu.
                    navigation.menu.add(
                        currentGroupId,
                        indexItem++,
                        0,
                        sectionsItem.getDisplayTitle(context = navigation.context),
                    )
                    sectionsItems.add(sectionsItem)
                }
            }
            indexRow += 1
        }

        // Update the login item title based on the user access state.
        this.sectionsItems = sectionsItems
        // Applies the current access state right away so the rebuilt login entry gets the right
        // title without waiting for the next emission.
        val userAccessData = viewModel.userAccessData.value
        updateUser(userAccessData)

        // The lambda captures this rebuild's local list, so selections map against the list that
        // matches the current menu.
        navigation.setNavigationItemSelectedListener { menuItem ->
            onNavigationItemSelected(sectionsItems, menuItem)
        }
    }

    private fun updateLoginItemTitle(result: UserAccessData) {
        // Uses the blank_login type to find the login item.
        val loginItem: SectionsItem? = sectionsItems.find { it.type == "blank_login" }
        if (loginItem != null) {
            loginItem.titleStringResource =
                if (result.isLoggedIn) no.energiwatch.R.string.logout else no.energiwatch.R.string.login
            val stringResource: String? =
                loginItem.titleStringResource?.let {
                    getString(it)
                }

            binding?.navigation?.menu?.let { menu ->
                val findItem: MenuItem? = menu.findItem(sectionsItems.indexOf(loginItem))
                findItem?.title = stringResource
            }
        }
    }

    private fun bindHeader(
        header: DrawerHeaderBinding,
        result: UserAccessData,
    ) {
        header.userNameText.text =
            if (result.isLoggedIn) {
                // Prefers the name unless it is blank, then falls back to the email; logged-out
                // users get no text.
                result.nameOfUser?.nullIfBlank() ?: result.emailOfUser
            } else {
                null
            }

        // The separator is hidden when no name text was set; otherwise the name view is also made
        // visible.
        header.separator.visibility =
            when {
                header.userNameText.text.isNullOrBlank() -> View.GONE
                else -> {
                    header.userNameText.visibility = View.VISIBLE
                    View.VISIBLE
                }
            }

        header.ipAccessIcon.visibility = result.hasIPAccess.toVisibility()
    }

    /*
     * ---------- Data observing and event handling ----------
     */

    private fun setupMenuDataObserver() {
        // Collection runs on IO and each value is rendered on Main, since menu and views must be
        // touched on the main thread; flowWithLifecycle stops collecting below STARTED and
        // restarts on return.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.sectionsState
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collect {
                    launch(Dispatchers.Main) {
                        renderMenu(it)
                    }
                }
        }

        // This observer makes sure that the menu is updated when the user access state changes.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            viewModel.userAccessData.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect {
                launch(Dispatchers.Main) {
                    updateUser(it)
                }
            }
        }
    }

    private fun updateUser(result: UserAccessData?) {
        // Null access data is ignored; the login title is updated first because the header lookup
        // below can return early.
        if (result == null) return
        updateLoginItemTitle(result)

        val navigation = binding?.navigation ?: return
        val header = findNavigationHeader(navigation) ?: return
        bindHeader(header, result)
    }

    /*
     * ---------- View creation and destruction ----------
     */

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Only logs the view model's tag; it does not affect setup.
        viewModel.viewModelScope.launch(Dispatchers.IO) {
            JPLog.logDebug(this@DrawerMenuFragment.getSimpleClassName(), "Initializing ${viewModel.tagFor()}")
        }

        val binding = DrawerMenuBinding.inflate(inflater, container, false)
        // Stored so renderMenu and updateUser can reach the views later; cleared in onDestroyView.
        this.binding = binding

        val navigation: NavigationView = binding.navigation
        val header = findNavigationHeader(navigation)
        if (header != null) {
            header.accountButton.setOnClickListener { onAccountClick(it) }
            header.supportButton.setOnClickListener { onSupportClick(it) }
            header.debugButton.setOnClickListener { onDebugMenuClick(it) }

            header.debugButton.visibility = AppConfig.debug_menu_enabled.toVisibility()
            header.debugButton.isEnabled = AppConfig.debug_menu_enabled
        }

        // Started after binding is set, since renderMenu and updateUser return early while it is
        // null.
        setupMenuDataObserver()

        return binding.root
    }

    override fun onDestroyView() {
        // Cleared before super so any late render finds null and returns instead of touching a
        // destroyed view.
        binding = null
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so no callbacks reach the old host.
        listener = null
    }
}
