package dk.jp.android.features.drawerMenu

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import activityutils.containsIgnoreCase
import activityutils.tagFor
import android.content.Context
import app.sync.BFFRepositoryContract
import auth2.AuthManagerApi
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.menu.Menu
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.common.JPLog
import menu.MenuListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import no.energiwatch.R
import viewmodel.BaseViewModel
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext

@HiltViewModel
class DrawerMenuViewModel @Inject constructor(
    dataRepository: BFFRepositoryContract,
    authManager: AuthManagerApi
) : BaseViewModel(authManager), MenuListener {

    /**
     * The whitelist is read once at construction. Section types are matched against it ignoring
     * case.
     */
    private val menuWhiteList =
        getApplicationContext().resources.getStringArray(R.array.menu_white_list)

    // URLs of free pages, which are hidden in the menu unless they have children.
    private val freePageUrls = listOf("frontpage/free", "frontpage_free")

    /**
     * The login entry is always prepended and goes through the same filter as the menu sections.
     */
    private val loginSection = SectionsItem(null, "blank_login", null, null, R.string.login)

    private val sectionsFlow: MutableStateFlow<List<SectionsItem>> = MutableStateFlow(emptyList())

    val sectionsState: StateFlow<List<SectionsItem>>
        get() = sectionsFlow

    init {
        // The repository holds this listener only weakly, so registering does not keep the view
        // model alive.
        dataRepository.registerListener(WeakReference(this))
    }

    override fun onMenuChanged(menu: Menu?) {
        // A null menu leaves the last emitted sections in place.
        if (menu == null) {
            JPLog.logDebug(tagFor(), "GOT AN EMPTY MENU")
        } else {
            JPLog.logDebug(tagFor(), "GOT A NEW MENU..... $menu")

            val sections = mutableListOf<SectionsItem>()
            sections.add(loginSection)
            menu.sections?.let { sections.addAll(it) }

            // Keep only whitelisted section types and drop free page leaves.
            val filteredSections = sections.filter {
                isVisibleSection(it)
            }
            // The list is emitted on the main thread from a scope not tied to this view model.
            // StateFlow drops a list equal to the current one.
            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                sectionsFlow.emit(filteredSections)
            }
        }
    }

    fun containsUrlIgnoreCase(list: List<String>, url: String?): Boolean {
        // A null URL never matches. Matching ignores case, so "FrontPage/Free" matches
        // "frontpage/free".
        return list.any { url != null && url.equals(it, ignoreCase = true) }
    }

    fun getApplicationContext(): Context = JpApplication.instance
    
    fun isFreePageLeaf(section: SectionsItem): Boolean {
        // A free page is hidden only when it has no children.
        return section.children.isNullOrEmpty() && containsUrlIgnoreCase(freePageUrls, section.url)
    }

    fun isLoginSection(section: SectionsItem?): Boolean {
        // Uses equals rather than identity, so any item equal to loginSection counts as the login
        // entry.
        return section != null && section == loginSection
    }

    fun isVisibleSection(section: SectionsItem): Boolean =
        menuWhiteList.containsIgnoreCase(section.type) && !isFreePageLeaf(section)

}
