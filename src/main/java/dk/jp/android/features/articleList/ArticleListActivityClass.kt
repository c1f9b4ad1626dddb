/*
 * Hosts the app's main screen and routes the drawer menu's, bottom bar's and notifications'
 * requests to fragments in fragment_container. It does so through replaceFragment, which suspends
 * and hands its continuation to a coroutine launched on the main dispatcher. onCreate wires the
 * toolbar, drawer toggle and bottom bar, starts the first sync and the flow collectors, and
 * registers the consent observer and media-button receiver; onDestroy undoes these. Podcast
 * playback runs in a bound PodcastService whose reference, podcastService, is the shared state the
 * player commands depend on. Login and in-app updates return through activity-result launchers
 * registered at construction.
 */
package dk.jp.android.features.articleList

import activityutils.SnowplowTracker
import activityutils.SyncTimer
import activityutils.animateArticleAddedToReadingList
import activityutils.animateArticleRemovedFromReadingList
import activityutils.openUrl
import activityutils.scaleAndSetLanguageContext
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelLazy
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.databinding.ActivityMainBinding
import app.databinding.ToolbarBinding
import app.sync.LoadStrategy
import app.velvato.FetchRemoteConfigData
import app.velvato.InAppUpdateManager
import app.velvato.StatusMessageHandler
import app.velvato.VelvaToService
import auth2.ActivityFunctions
import auth2.AuthManagerApi
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.navigation.NavigationBarView
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.crashlytics.FirebaseCrashlytics
import consent.ConsentManagement
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.menu.SectionsItem
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.android.features.articleReadingList.ReadingListFragment
import dk.jp.android.features.articleView.ArticleViewFragment
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.android.features.debug.DebugFragment
import dk.jp.android.features.drawerMenu.DrawerMenuFragment
import dk.jp.android.features.mediaPlayer.podcast.PodcastFragment
import dk.jp.android.features.mediaPlayer.podcast.PodcastMediaButtonReceiver
import dk.jp.android.features.mediaPlayer.podcast.PodcastService
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.android.features.mediaPlayer.podcast.podcastList.PodcastListFragment
import dk.jp.android.features.mediaPlayer.podcast.podcastListsMenu.PodcastListsMenuFragment
import dk.jp.android.features.mediaPlayer.video.VideoFragment
import dk.jp.android.features.search.SearchFragment
import dk.jp.android.features.search.SearchViewModel
import dk.jp.android.features.servicepageView.ServicePageFragment
import dk.jp.android.features.settings.SettingsFragment
import java.lang.ref.WeakReference
import java.text.DateFormat
import java.util.Date
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R

/**
 * The main screen: toolbar, drawer menu, status line and the fragment shown in fragment_container
 * (an [ArticleListFragment] on start).
 */
@AndroidEntryPoint(AppCompatActivity::class)
class ArticleListActivity : Hilt_ArticleListActivity(), DrawerMenuFragment.DrawerMenuListener,
    DrawerMenuFragment.MenuActionListener, ActivityFunctions, ConsentsHaveBeenUpdatedInterface {

    /**
     * Hilt fills these fields during super.onCreate, so none of them is read earlier; the login
     * launcher's callback uses authManager only when a result arrives.
     */
    @Inject
    lateinit var authManager: AuthManagerApi

    @Inject
    lateinit var fetchRemoteConfigData: FetchRemoteConfigData

    @Inject
    lateinit var velvaToService: VelvaToService

    /**
     * ViewModelLazy creates the view model on first read and returns that same instance
     * afterwards.
     */
    private val articleListViewModel by ViewModelLazy(
        ArticleListViewModel::class, StoreGetter(this), DefaultFactoryGetter(this), ExtrasGetter(null, this)
    )
    private val searchViewModel by ViewModelLazy(
        SearchViewModel::class, StoreProvider(this), DefaultFactoryProvider(this), CreationExtrasProvider(null, this)
    )
    /**
     * Reading one of these references creates its view model if needed; the weak reference does
     * not keep the model alive on its own.
     */
    val articleListViewModelRef by lazy { WeakReference(articleListViewModel) }
    val viewModelReference get() = articleListViewModelRef
    val searchViewModelRef by lazy { WeakReference(searchViewModel) }

    val appUpdateManager: AppUpdateManager by lazy { AppUpdateManagerFactory.create(this) }
    /**
     * Registered with the update manager only when a flexible update starts.
     */
    val appUpdateListener: InstallStateUpdatedListener = InstallStateListener(this)
    /**
     * showUpdateReadySnackbar sets this on its first successful call, so the ready snackbar
     * appears at most once while the flag stays true.
     */
    val isUpdateSnackbarShownFlag = AtomicBoolean(false)
    /**
     * Stored before each update lookup, so the result handler judges the outcome by the type the
     * flow was started with. It is FLEXIBLE until a call sets another type.
     */
    private var appUpdateType = AppUpdateType.FLEXIBLE
    /**
     * The launchers are registered in initializers because registration has to happen before the
     * activity is started.
     */
    private val appUpdateLauncher = registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) {
        InAppUpdateResultHandler(appUpdateType, this)(it.resultCode)
    }
    /**
     * The returned intent, which can be null, goes to the auth manager inside lifecycleScope.
     */
    private val loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        lifecycleScope.launch { authManager.handleAuthResponse(it.data) }
    }

    /**
     * Set when the bound service connects, and cleared on disconnect and in stopPodcastEpisode;
     * the player commands below do nothing while it is null.
     */
    private var podcastService: PodcastService? = null
    /**
     * Tracks whether bindService was called, so onDestroy unbinds only a bound connection;
     * unbindService throws for a connection that isn't registered.
     */
    private var podcastBound = false
    private val podcastConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // A binder of another type leaves the activity without a service reference.
            val service = (binder as? PodcastService.LocalBinder)?.getService() ?: return
            podcastService = service
            // The three collectors run in lifecycleScope and end with the activity, each working
            // on the service that just connected.
            lifecycleScope.launch { observePlaybackState(this, service) }
            lifecycleScope.launch { observeStopped(this, service) }
            lifecycleScope.launch { collectMetadata(service, this@ArticleListActivity) }
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Called when the service is lost, not on unbind; the binding and podcastBound stay as
            // they are.
            podcastService = null
        }
    }

    // Acts only on broadcasts whose context is this activity, so it is registered here.
    private val mediaButtonReceiver = PodcastMediaButtonReceiver()

    /**
     * Set in onCreate and cleared in onDestroy, so every use goes through ?. and does nothing
     * outside that span.
     */
    private var binding: ActivityMainBinding? = null
    /**
     * Set when a list fragment is attached and cleared when a sync outcome is shown; other code
     * reads it through isRefreshingFlag.
     */
    private val isRefreshing = AtomicBoolean(false)
    val resumedFlag = AtomicBoolean(false)
    /**
     * The window's soft-input mode as read in onCreate; null until then.
     */
    var mainSoftInputMode: Int? = null
    /**
     * The section that the bottom bar's default item opens in a new ArticleListFragment.
     */
    var frontpageSection: SectionsItem? = SectionsItem(type = "frontpage", url = ArticleListViewModel.resolveTemplateId(null))
    /**
     * Kept so that setBackNavigationEnabled can swap the drawer icon for the up arrow and back
     * again.
     */
    private var drawerToggle: ActionBarDrawerToggle? = null
    val crashlytics: FirebaseCrashlytics by lazy { FirebaseCrashlytics.getInstance() }

    val mainContentBinding: ToolbarBinding? get() = binding?.toolbarInclude

    /**
     * The font size chosen in the settings (and the app's locale) apply from the activity's start.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.scaleAndSetLanguageContext())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityMainBinding.inflate(layoutInflater)
        this.binding = binding
        setContentView(binding.root)
        mainSoftInputMode = window.attributes.softInputMode
        // The toolbar becomes the action bar before its title is hidden; setToolbarTitle shows the
        // title again once one is set.
        setSupportActionBar(binding.toolbarInclude.toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val toggle = ActionBarDrawerToggle(
            this, binding.drawerLayout, binding.toolbarInclude.toolbar, R.string.drawer_open, R.string.drawer_close
        )
        // While going back is possible, the toggle hands the toolbar's button to the back arrow (setBackNavigationEnabled).
        toggle.setToolbarNavigationClickListener { onBackPressedDispatcher.onBackPressed() }
        drawerToggle = toggle
        // As a drawer listener the toggle follows the drawer's slides, and syncState makes its
        // icon match the drawer's current state.
        binding.drawerLayout.addDrawerListener(toggle)
        toggle.syncState()
        // Each tap launches the screen change and returns true at once, so the bar marks the item
        // before the fragment is swapped. Search and reading list open their own screens; any
        // other item opens the list on frontpageSection.
        val openScreen = NavigationBarView.OnItemSelectedListener { item ->
            lifecycleScope.launch {
                when (item.itemId) {
                    R.id.navigation_bottom_search -> replaceFragment(SearchFragment())
                    R.id.navigation_bottom_reading_list -> replaceFragment(ReadingListFragment.newInstance(item.title?.toString()))
                    else -> replaceFragment(ArticleListFragment(), frontpageSection)
                }
            }
            true
        }
        binding.navigationBottom.setOnItemSelectedListener(openScreen)
        // Going back leaves the selection where it was: tapping it again opens its screen again.
        binding.navigationBottom.setOnItemReselectedListener { openScreen.onNavigationItemSelected(it) }
        // Runs only on a fresh start: after recreation the fragment manager restores the shown
        // fragment, and the launch intent was already handled once.
        if (savedInstanceState == null) {
            lifecycleScope.launch { replaceFragmentWithArticleListFragmentIfWanted() }
            openNotificationContent(intent)
        }
        SyncTimer.recordAttempt() // the initial sync is the start's attempt: the first resume doesn't sync again
        lifecycleScope.launch { initialDataCoroutine(this, this@ArticleListActivity, false, false) }
        // These collectors end with lifecycleScope when the activity is destroyed.
        lifecycleScope.launch { InAppUpdateManager.updateInfoFlow.collect(TypeNameCollector(this, this@ArticleListActivity)) }
        lifecycleScope.launch { StatusMessageHandler.statusMessageFlow.collect(SubtitleCollector(this, this@ArticleListActivity)) }
        fetchRemoteConfigData.fetchAndRunMethodsThatShouldBeRunOnSync()
        // Registered only when the application holds consent management; onDestroy removes it
        // under the same condition.
        getConsentManagementOrNull()?.addObserver(this)
        // Unregistered in onDestroy. ContextCompat needs an explicit exported flag, and this one
        // lets broadcasts from outside the app reach the receiver.
        ContextCompat.registerReceiver(this, mediaButtonReceiver, IntentFilter(Intent.ACTION_MEDIA_BUTTON), ContextCompat.RECEIVER_EXPORTED)
        // The handler runs when the update coroutine ends, receiving null on normal completion, or
        // else the exception or cancellation that ended it.
        lifecycleScope.launch { handleConsentUpdate() }.invokeOnCompletion(ConsentUpdateErrorHandler(this))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents sent to this already-running activity arrive here, so notification taps are
        // handled the same way as in onCreate.
        openNotificationContent(intent)
    }

    /**
     * A tapped push notification carries its article id, or else a link, in the extras.
     */
    private fun openNotificationContent(intent: Intent?) {
        val id = intent?.getStringExtra(getString(R.string.firebase_cloud_messages_key_id))
        val url = intent?.getStringExtra(getString(R.string.firebase_cloud_messages_key_url))
        // An id wins when both extras are present: id "42" together with a link opens article 42
        // and ignores the link. With neither extra, nothing happens.
        when {
            id != null -> handleArticleSelected(id, SnowplowTracker.EntryPoint.NOTIFICATION)
            url != null -> openUrl(url)
        }
    }

    override fun onResume() {
        super.onResume()
        resumedFlag.set(true)
        SyncTimer.markStart()
        // The attempt is recorded before the refresh is launched, the same order onCreate uses.
        if (SyncTimer.isSyncDue()) {
            SyncTimer.recordAttempt()
            lifecycleScope.launch { refreshData(LoadStrategy.ONLINE_WITH_FALLBACK) }
        }
        // Runs on every resume; the weak reference doesn't keep the activity alive if the dialogs
        // outlast it.
        lifecycleScope.launch { velvaToService.showOneTimeDialogs(WeakReference(this@ArticleListActivity)) }
    }

    override fun onPause() {
        resumedFlag.set(false)
        super.onPause()
    }

    override fun onDestroy() {
        // Undoes what this activity set up: the observer is removed, the service is unbound only
        // if bound, and the receiver is unregistered. The binding is then dropped before
        // super.onDestroy.
        getConsentManagementOrNull()?.removeObserver(this)
        if (podcastBound) unbindService(podcastConnection)
        unregisterReceiver(mediaButtonReceiver)
        binding = null
        super.onDestroy()
    }

    fun getBinding(): ActivityMainBinding? = binding

    fun isRefreshingFlag(): AtomicBoolean = isRefreshing

    /**
     * False until the flag has been stored in the default preferences.
     */
    fun isAppInitializedOf(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("appHasBeenInitiated", false)

    fun getMainFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    /**
     * True while fragment_container holds no fragment of type [T].
     */
    inline fun <reified T : Fragment> hasNoContentFragmentsOf(): Boolean =
        supportFragmentManager.fragments.none { it is T && it.id == R.id.fragment_container }

    /**
     * Suspends the caller and hands its continuation to ReplaceFragmentCoroutine on the main
     * dispatcher. The caller resumes only when that continuation is resumed, or ends if its scope
     * is cancelled.
     */
    suspend fun replaceFragmentWithArticleListFragmentIfWanted() =
        suspendCancellableCoroutine { continuation ->
            lifecycleScope.launch(Dispatchers.Main) { ReplaceFragmentCoroutine(this@ArticleListActivity, continuation).run() }
        }

    fun attachArticleListFragment(fragment: ArticleListFragment, item: SectionsItem?) {
        // The activity is marked as refreshing and the spinner is hidden before the swap;
        // onSyncMethodChanged clears the flag again.
        isRefreshing.set(true)
        binding?.progressLoading?.visibility = View.GONE
        supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment, "MAIN_ACTIVITY_FRAGMENT_TAG")
            .commit()
        // commit only schedules the transaction, so selectSection reaches the fragment before it
        // is attached.
        if (item != null) {
            fragment.selectSection(item, true)
        }
    }

    /**
     * Suspends the same way as replaceFragmentWithArticleListFragmentIfWanted; item defaults to
     * null and is passed on unchanged.
     */
    suspend fun replaceFragment(newFragment: Fragment, item: SectionsItem? = null) =
        suspendCancellableCoroutine { continuation ->
            lifecycleScope.launch(Dispatchers.Main) { replaceFragmentCoroutine(this@ArticleListActivity, newFragment, item, continuation) }
        }

    fun getArticleListViewModelOf(): ArticleListViewModel = articleListViewModel

    /**
     * Null when the application isn't a JpApplication or has no consent management.
     */
    fun getConsentManagementOrNull(): ConsentManagement? = (application as? JpApplication)?.consentManagementOrNull

    /**
     * Suspends until ConsentUpdateCoroutine, run in lifecycleScope, resumes the continuation it is
     * given.
     */
    override suspend fun handleConsentUpdate() =
        suspendCancellableCoroutine { ConsentUpdateCoroutine(this, it).run(lifecycleScope) }

    fun refreshConsent() {
        getConsentManagementOrNull()?.let { ConsentBoxCoroutine(it, this).run() }
    }

    /**
     * coroutineScope returns only after every coroutine started inside it has finished.
     */
    suspend fun refreshData(loadStrategy: LoadStrategy) = coroutineScope { refreshData(loadStrategy, this@ArticleListActivity) }

    /**
     * Shows the outcome of a sync in the status line, with the time it finished.
     */
    fun onSyncMethodChanged(loadStrategy: LoadStrategy, textRes: Int) {
        isRefreshing.set(false)
        binding?.progressLoading?.visibility = View.GONE
        // textRes is formatted with the current time in the short style, so a sync ending at 14:05
        // shows that time in the message.
        showStatusMessage(getString(textRes, DateFormat.getTimeInstance(DateFormat.SHORT).format(Date())))
    }

    fun handleArticleSelected(articleId: String, entryPoint: SnowplowTracker.EntryPoint?) {
        lifecycleScope.launch { replaceFragment(ArticleViewFragment.newInstance(articleId, entryPoint)) }
    }

    fun isArticleViewShown(): Boolean = getMainFragment() is ArticleViewFragment

    fun startVideo(url: String) {
        // Shown as a dialog tagged with the fragment's class name, not placed in
        // fragment_container.
        VideoFragment.newInstance(url).show(supportFragmentManager, VideoFragment::class.java.simpleName)
    }

    fun openSpreakerShowEpisodes(title: String?, episodes: SpreakerShowEpisodes) {
        lifecycleScope.launch { PodcastFragmentCoroutine(title ?: "", episodes, this@ArticleListActivity).run() }
    }

    fun refreshCustomContent() {
        lifecycleScope.launch { binding?.animateArticleRemovedFromReadingList() }
    }

    fun updateArticleImage(articleId: String?) {
        lifecycleScope.launch { binding?.animateArticleAddedToReadingList(null) }
    }

    /*
     * ---------- Drawer menu actions ----------
     */

    override fun onSectionSelected(item: SectionsItem, addToBackStack: Boolean) {
        // A list already on screen switches section and reloads; otherwise a new list with that
        // section replaces the current screen. The drawer closes in both cases.
        val fragment = getMainFragment() as? ArticleListFragment
        if (fragment != null) {
            fragment.selectSection(item, addToBackStack)
            lifecycleScope.launch { loadFragmentContent(fragment) }
        } else {
            lifecycleScope.launch { replaceFragment(ArticleListFragment(), item) }
        }
        closeDrawer()
    }

    override fun onLoginRequested() {
        articleListViewModel.startLogin(this)
    }

    override fun onSupportRequested() {
        lifecycleScope.launch { replaceFragment(SettingsFragment()) }
    }

    override fun onDebugAction(title: String?) {
        lifecycleScope.launch { replaceFragment(DebugFragment.newInstance(title)) }
    }

    override fun onPodcastShowSelected(item: SectionsItem) {
        // The show is named by its id, or by a widget.spreaker.com player link holding it, as in the podcast menu.
        val showId = item.url?.takeIf { it.isNotEmpty() }?.let {
            if (TextUtils.isDigitsOnly(it)) it
            else Regex("https://widget.spreaker.com/player\\?show_id=([0-9]+).*", RegexOption.IGNORE_CASE).find(it)?.groupValues?.get(1)
        } ?: return
        val url = SpreakerShowEpisodes.Utils.getHttpUrlFromId(showId)
        lifecycleScope.launch { PodcastShowSelectedCoroutine(url, this@ArticleListActivity, item).run(this) }
        closeDrawer()
    }

    override fun onPodcastMenuItemSelected(item: SectionsItem) {
        lifecycleScope.launch { replaceFragment(PodcastListsMenuFragment.newInstance(item)) }
        closeDrawer()
    }

    override fun onSectionOpened(item: SectionsItem) {
        lifecycleScope.launch { replaceFragment(ServicePageFragment.newInstance(item.getDisplayTitle(this@ArticleListActivity), item.url)) }
        closeDrawer()
    }

    /*
     * ---------- Login (ActivityFunctions) ----------
     */

    override fun getLauncher(): ActivityResultLauncher<Intent>? = loginLauncher

    override fun getCoroutineScope(): CoroutineScope = lifecycleScope

    override fun openUri(request: CustomTabsIntent, uri: Uri) = request.launchUrl(this, uri)

    override fun finishActivity() = finish()

    override fun getView(): View? = binding?.root

    /*
     * ---------- In-app update ----------
     */

    fun setupAppUpdateInfoListenerOf(updateType: Int) {
        // The type is stored before the asynchronous lookup because appUpdateLauncher's result
        // handler reads it.
        appUpdateType = updateType
        // Only a successful lookup acts. A downloaded update shows the ready snackbar; an
        // available update of an allowed type starts the flow, with the progress listener
        // registered only for FLEXIBLE.
        appUpdateManager.appUpdateInfo.addOnSuccessListener { info ->
            if (info.installStatus() == InstallStatus.DOWNLOADED) {
                showUpdateReadySnackbar()
            } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(updateType)) {
                if (updateType == AppUpdateType.FLEXIBLE) appUpdateManager.registerListener(appUpdateListener)
                appUpdateManager.startUpdateFlowForResult(info, appUpdateLauncher, AppUpdateOptions.defaultOptions(updateType))
            }
        }
    }

    fun showUpdateReadySnackbar() {
        // Without the coordinator it returns before setting the flag, so a later call can still
        // show the snackbar.
        val view = binding?.coordinator ?: return
        if (isUpdateSnackbarShownFlag.getAndSet(true)) return
        // Indefinite, so it stays until the restart action is tapped or it is dismissed.
        Snackbar.make(view, R.string.update_ready, Snackbar.LENGTH_INDEFINITE)
            .setAction(R.string.update_restart) { lifecycleScope.launch { UpdateCompletionCoroutine(this@ArticleListActivity)() } }
            .show()
    }

    /*
     * ---------- Podcast player ----------
     */

    val playbackState: PlaybackStateCompat? get() = podcastService?.playbackState?.value

    /**
     * These read the connected service and are null while no service is connected.
     */
    val mediaMetadata: MediaMetadataCompat? get() = podcastService?.metadata?.value

    val podcastPosition: Long? get() = podcastService?.getCurrentPosition()

    fun startPodcastEpisode(episode: PodcastEpisode) {
        val intent = PodcastService.createIntent(this, episode)
        // Without a connected service, the episode's intent is used to bind, which creates the
        // service; once connected, later episodes go to handleIntent directly.
        podcastService?.handleIntent(intent) ?: bindService(intent, podcastConnection, Context.BIND_AUTO_CREATE).also { podcastBound = true }
    }

    /**
     * Each player command returns null and does nothing while no service is connected.
     */
    fun pausePodcastEpisode() = podcastService?.pause()

    fun resumePodcastEpisode() = podcastService?.resume()

    fun rewindPodcastEpisode() = podcastService?.rewind()

    fun fastForwardPodcastEpisode() = podcastService?.fastForward()

    fun restartPodcastEpisode() = podcastService?.restart()

    fun stopPodcastEpisode() {
        // The reference is cleared before stopping and unbinding, so the other player methods see
        // no service from here on.
        podcastService?.let {
            podcastService = null
            it.stop()
            unbindService(podcastConnection)
            podcastBound = false
        }
        // Every PodcastFragment is removed, whether or not a service was connected.
        supportFragmentManager.fragments.filterIsInstance<PodcastFragment>().forEach {
            supportFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    fun openPodcastFragment() {
        // The player sits in its own container, so the screen in fragment_container stays in
        // place.
        supportFragmentManager.beginTransaction().replace(R.id.mediaplayer_fragment_container, PodcastFragment()).commit()
    }

    fun isPodcastFragmentShown(): Boolean = supportFragmentManager.fragments.any { it is PodcastFragment }

    fun updatePlaybackState() {
        playbackState?.let { updatePlaybackStateOf(it) }
    }

    /**
     * PodcastFragment gets the whole state, while PodcastListFragment gets only its state code.
     */
    fun updatePlaybackStateOf(state: PlaybackStateCompat) {
        supportFragmentManager.fragments.forEach {
            (it as? PodcastFragment)?.updateState(state)
            (it as? PodcastListFragment)?.updatePlaybackState(state.state)
        }
    }

    fun updateFragmentsPosition(position: Long) {
        // Rebuilds the current state with a new position, keeping state and speed: PLAYING at
        // speed 1.0 and position 10000, given 30000, becomes PLAYING at 1.0 and position 30000.
        // Without a service, nothing happens.
        playbackState?.let { updatePlaybackStateOf(PlaybackStateCompat.Builder(it).setState(it.state, position, it.playbackSpeed).build()) }
    }

    fun closeDrawer() {
        binding?.drawerLayout?.closeDrawer(GravityCompat.START)
    }

    /**
     * Called without an argument it unlocks the drawer; locked keeps the drawer closed against
     * swipes.
     */
    fun setDrawerLocked(locked: Boolean = false) {
        binding?.drawerLayout?.setDrawerLockMode(
            if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        )
    }

    /*
     * ---------- Toolbar and navigation ----------
     */

    fun updateToolbar(title: String?, showLogo: Boolean) {
        setToolbarTitle(title)
        binding?.toolbarInclude?.logo?.visibility = if (showLogo) View.VISIBLE else View.GONE
    }

    fun showTitle(title: String?) = setToolbarTitle(title)

    fun updateTitleForLocal(title: String?) = setToolbarTitle(title)

    fun openSection(title: String?, showLogo: Boolean) = updateToolbar(title, showLogo)

    fun updateSectionList(title: String?, showLogo: Boolean) = updateToolbar(title, showLogo)

    fun setToolbarColor(color: Int) = updateDividerColor(color)

    fun setSectionColor(color: Int) = updateDividerColor(color)

    /**
     * Unlocks the drawer and, when asked, resets the toolbar for the fragment now shown.
     */
    fun updateNavigation(fragment: Fragment?, updateFragment: Boolean = false) {
        setDrawerLocked(false)
        // The up arrow shows exactly while the back stack holds an entry.
        setBackNavigationEnabled(isBackNavigationEnabledByDefault())
        if (updateFragment) {
            // A list shows its section's title (the front page none, with the logo); other screens set their own.
            val title = (fragment as? ArticleListFragment)?.getCurrentSectionTitle()
            // A list with the section title Sport shows that title without the logo. A list with
            // no title, or no fragment at all, shows the logo and no title. Any other fragment
            // shows neither.
            updateToolbar(title, title == null && (fragment == null || fragment is ArticleListFragment))
        }
    }

    fun updateNavigationForFragment(fragment: Fragment, updateFragment: Boolean) = updateNavigation(fragment, updateFragment)

    fun updateNavigationForReadingList(fragment: Fragment) = updateNavigation(fragment, true)

    fun isBackNavigationEnabledByDefault(): Boolean = supportFragmentManager.backStackEntryCount > 0

    fun setBackNavigationEnabled(enabled: Boolean) {
        // With the drawer indicator off, the toolbar button goes to the toggle's navigation
        // listener set in onCreate, which goes back.
        drawerToggle?.isDrawerIndicatorEnabled = !enabled
        supportActionBar?.setDisplayHomeAsUpEnabled(enabled)
        // Hiding the up arrow cleared the toolbar's button: the toggle puts its drawer icon back.
        if (!enabled) drawerToggle?.syncState()
    }

    fun setToolbarTitle(title: String?) {
        // A null title hides the title view instead of showing an empty one.
        supportActionBar?.setDisplayShowTitleEnabled(title != null)
        supportActionBar?.title = title
    }

    fun updateDividerColor(color: Int) {
        binding?.dividerBrand?.setBackgroundColor(color)
    }

    fun showKeyboard(view: View) {
        // Focus comes first, since the input method shows for the focused view.
        view.requestFocus()
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSnackbar(msg: String) = showMessage(msg)

    fun showMessage(msg: String, long: Boolean = false) {
        // With no coordinator, no message is shown; long chooses LENGTH_LONG over LENGTH_SHORT.
        val view = binding?.coordinator ?: return
        Snackbar.make(view, msg, if (long) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT).show()
    }

    /**
     * Status messages show short and notices long; error messages are notices taken from a string
     * resource.
     */
    fun showStatusMessage(msg: String) = showMessage(msg)

    fun showNotice(msg: String) = showMessage(msg, true)

    fun showNoticeRes(resId: Int) = showNotice(getString(resId))

    fun showErrorMessage(resId: Int) = showNoticeRes(resId)

    /**
     * Shows Google's resolution dialog when Play services are missing or out of date.
     */
    fun hasGooglePlayServices(): Boolean {
        val availability = GoogleApiAvailability.getInstance()
        val status = availability.isGooglePlayServicesAvailable(this)
        // The dialog appears only for errors the user can resolve; the result is still false then,
        // and true only on SUCCESS.
        if (status != ConnectionResult.SUCCESS && availability.isUserResolvableError(status)) {
            availability.getErrorDialog(this, status, 0)?.show()
        }
        return status == ConnectionResult.SUCCESS
    }
}
