/*
 * Shows one article as a list of content items with a paywall placed over it when access is
 * missing. onCreate reads the article id and the external referer from the arguments. onCreateView
 * asks the view model to load the article, then collects its uiState and userAccessData flows
 * while the view is STARTED. A successful state builds the item list, share intent and read mark,
 * then decides the paywall from the article's locked state and the current access data. onResume
 * and onPause undo each other: the consent observer, the adapter's view storage, the system bars
 * and back navigation.
 */
package dk.jp.android.features.articleView

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.analytics.ktx.logEvent
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dagger.hilt.android.AndroidEntryPoint
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.bannerAds.BannerAdMargin
import dk.jp.android.features.bannerAds.BannerAds
import dk.jp.android.features.consentManagement.ConsentsHaveBeenUpdatedInterface
import dk.jp.android.features.shared.BaseFragment
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import app.databinding.ArticleViewBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import app.linkresolver.LinkResolver
import articleContent.ArticleContentAdapter
import articleContent.articleAccessGranted
import activityutils.AnalyticsTracker
import activityutils.ClickDebouncer
import activityutils.SnowplowTracker.EntryPoint
import activityutils.LoadState
import activityutils.SectionColors
import activityutils.createSnackbar
import activityutils.hideSystemBars
import activityutils.getLockedState
import activityutils.restoreSystemBars
import activityutils.setTechnicalErrorContentWithRetry
import activityutils.getSimpleClassName
import activityutils.showNoConnection
import activityutils.showTechnicalError
import activityutils.tagFor
import activityutils.withBackgroundColor
import app.media.text.ArticleContentHtmlParser
import topimages.toTopImagesList
import app.network.bff.resolveId
import quasatix.AddToReadingListBlock
import quasatix.ArticleBlock
import quasatix.ArticleListBlock
import quasatix.ArticleMetaBlock
import quasatix.AuthorBlock
import quasatix.ArticleContentItem
import quasatix.TopImagesBlock
import quasatix.VideoBlock
import config.AppConfig
import consent.ConsentManagement
import java.lang.ref.WeakReference
import javax.inject.Inject
import kotlin.coroutines.resume
import no.energiwatch.R

/**
 * Serves as the paywall's interaction listener through requestLogin and is told of consent changes
 * through handleConsentUpdate.
 */
@AndroidEntryPoint(BaseFragment::class)
class ArticleViewFragment : Hilt_ArticleViewFragment(), PaywallFragment.OnFragmentInteractionListener, ConsentsHaveBeenUpdatedInterface {
	/**
	 * Set from the arguments in onCreate and again in onCreateView; the error view's retry reads
	 * it, and no load starts while it is null.
	 */
	var articleId: String? = null
		private set
	private val viewModel by viewModels<ArticleViewModel>()
	/**
	 * Makes requestLogin ignore taps that repeat within the interval given to ClickDebouncer.
	 */
	private val debouncer = ClickDebouncer(500)
	/**
	 * Lives as long as the fragment, not the view: onCreateView attaches it to the new
	 * RecyclerView and onDestroyView detaches it.
	 */
	private var adapter = ArticleContentAdapter()
	/**
	 * Replaced each time buildShareIntent runs for a prepared article.
	 */
	private var shareIntent: Intent? = null
	/**
	 * Resolved from the article's metadata color on each uiState emission; createUpdatedSnackbar
	 * also uses it as the snackbar background, falling back to the status message color when it is
	 * null.
	 */
	private var statusBarColor: Int? = null
	/**
	 * Passed to the view model only on the first load from onCreateView; the error view's retry
	 * omits it.
	 */
	private var externalReferer: EntryPoint? = null
	/**
	 * Non-null only between onCreateView and onDestroyView, so every use outside those methods
	 * goes through safe calls.
	 */
	private var binding: ArticleViewBinding? = null
	
	/**
	 * Checked with isInitialized in showArticle before any tracking call.
	 */
	@Inject
	lateinit var jpTracking: AnalyticsTracker
	
	@Inject
	lateinit var consentManagement: ConsentManagement
	
	/**
	 * Holds read marks: prepareArticle marks the loaded id as read, and onResume greys out linked
	 * items whose ids it reports as read.
	 */
	@Inject
	lateinit var articleReadRepository: LinkResolver
	
	/**
	 * A null title or URL is still put as an extra with a null value.
	 */
	private fun buildShareIntent(article: Article) {
		shareIntent = Intent(Intent.ACTION_SEND).apply {
			type = "text/plain"
			putExtra(Intent.EXTRA_SUBJECT, article.titles?.default?.trim())
			putExtra(Intent.EXTRA_TEXT, article.desktopUrl)
		}
	}

	/**
	 * Passes only a weak reference to the activity, so the view model does not keep it alive;
	 * nothing happens when getArticleListActivity returns null.
	 */
	override fun requestLogin() {
		debouncer.debounce {
			getArticleListActivity()?.let { activity ->
				viewModel.requestLogin(WeakReference(activity))
			}
		}
	}
	
	/**
	 * Final order is header and body, ArticleBlock, inline banner, spacing margin, related list.
	 * With a banner and related articles, that gives ArticleBlock, banner, ArticleListBlock. The
	 * margin is added only when a banner exists and no related list follows it.
	 */
	private fun addArticleItems(article: Article) {
		
		val (items, belowFirstParagraphBanner) = buildSharedArticleItems(article)
		
		// add the article block after the parsed body
		items.add(ArticleBlock(article))

		if (belowFirstParagraphBanner != null) {
			items.add(belowFirstParagraphBanner)
			
			if (!article.getHasRelatedArticles()) {
				items.add(BannerAdMargin())
			}
		}

		// add the related articles
		if (article.getHasRelatedArticles()) {
			items.add(ArticleListBlock.create(article.relatedArticles))
		}

		adapter.updateContent(context, items)
	}

	/**
	 * Builds the header items (only when [output] is empty) and the parsed article body,
	 * and returns them together with the banner to place below the body.
	 */
	private fun buildSharedArticleItems(article: Article, output: MutableList<ArticleContentItem> = ArrayList()): Pair<MutableList<ArticleContentItem>, BannerAds?> {
		// Returns a top-placement banner only when both placements exist. With a single placement,
		// topAd is set and inlineAd is null, so no header banner is added and selectBannerAds uses
		// topAd inline instead.
		fun selectRelatedBannerAds(inlineAd: BannerAds?, topAd: BannerAds?): BannerAds? =
			if (inlineAd != null && topAd != null) topAd.forTopPlacement() else null
		
		// Prefers the inline placement and falls back to the top one; the result is null when
		// neither exists.
		fun selectBannerAds(inlineAd: BannerAds?, topAd: BannerAds?): BannerAds? =
			(inlineAd ?: topAd)?.forInlinePlacement()
		
		// Index 0 is read as the top placement and index 1 as the inline one; a null or shorter
		// list yields nulls instead of throwing.
		val adPlacements = viewModel.articleTemplate?.toBannerAdsList()
		val topAd = adPlacements?.getOrNull(0)
		val inlineAd = adPlacements?.getOrNull(1)
		
		// The default output is a fresh empty list, so the header is built unless a caller passes
		// a list that already holds items.
		if (output.isEmpty()) {
			// add the advertisement banner
			selectRelatedBannerAds(inlineAd, topAd)?.let { output.add(it) }
			
			output.add(ArticleMetaBlock(article))
			
			// Uses the small URL of the primary top image, else of the first image; it is null
			// when there are no images.
			val alternativeImageUrl = article.topImages
				?.toTopImagesList()
				?.let { images ->
					images.firstOrNull { it.primary } ?: images.firstOrNull()
				}?.small?.url
			
			// config-controlled placement of the add-to-reading-list block under the header
			if (AppConfig.place_article_reading_list_control_under_header) {
				output.add(AddToReadingListBlock(alternativeImageUrl))
			}
			
			// A video with an iPhone URL takes precedence over top images; neither block is added
			// when there is no such URL and the images are null or empty.
			if (article.video?.iPhoneUrl != null) {
				output.add(VideoBlock(article))
			} else if (article.topImages?.isNotEmpty() == true) {
				output.add(TopImagesBlock(article))
			}
			
			// add the author block
			output.add(AuthorBlock(article))
			
			// otherwise the add-to-reading-list block goes after the author block
			if (!AppConfig.place_article_reading_list_control_under_header) {
				output.add(AddToReadingListBlock(alternativeImageUrl))
			}
		}
		
		// parse the article body together with the header items
		return ArticleContentHtmlParser().parseArticle(article.bodyText ?: "", output, article) to selectBannerAds(inlineAd, topAd)
	}

	/**
	 * Marks the view model's id as read rather than the article's resolved id, then rebuilds the
	 * share intent and the item list.
	 */
	private fun prepareArticle(article: Article) {
		if (::articleReadRepository.isInitialized) {
			viewModel.articleId?.let {
				articleReadRepository.markAsRead(it)
			}
		}
		
		buildShareIntent(article)
		addArticleItems(article)
	}
	
	/**
	 * The external_referer parameter is added only when a referer name exists.
	 */
	private fun logArticleOpen(articleIdentifier: String, externalRefererValue: String?) {
		Firebase.analytics.logEvent("article_open") {
			param("article_identifier", articleIdentifier)
			if (externalRefererValue != null) {
				param("external_referer", externalRefererValue)
			}
		}
	}
	
	/**
	 * The paywall is evaluated with the current access data and without notifying the adapter.
	 * Tracking runs only when the state asks for it, so a re-emitted state with shouldTrack false
	 * rebuilds the view without counting a second open.
	 */
	private fun showArticle(article: Article, shouldTrack: Boolean) {
		
		val sectionName = article.getDisplaySectionName()
		
		getArticleListActivity()?.updateToolbar(sectionName, false)
		
		// prepare the views
		prepareArticle(article)
		updatePaywall()
		
		// track the article view
		if (::jpTracking.isInitialized && shouldTrack) {
			
			val simpleClassName = getSimpleClassName()
			
			jpTracking.trackScreenView(simpleClassName, article.homeSectionId, article, viewModel.entryPoint)
			logArticleOpen(article.resolveId(), viewModel.entryPoint?.name)
		}
	}
	
	/**
	 * Returns early when no article is held. Content is allowed when the article is unlocked, or
	 * when the matching grant (light or plus) is held and the device limit is not reached.
	 * Example: a locked light-access article with grantAccessLight true but
	 * hasDeviceLimitBeenReached true gets the paywall. Null access data grants nothing.
	 */
	private fun updatePaywall(refreshContentAdapter: Boolean = false, userAccessData: UserAccessData? = viewModel.userAccessData.value) {
		if (!viewModel.hasArticle()) {
			return
		}
		val uiState = viewModel.uiState.value
		val isLightAccess = uiState.article?.articleIsNeedingLightAccess ?: false
		val isLocked = uiState.article.getLockedState()
		val deviceLimitReached = userAccessData?.hasDeviceLimitBeenReached ?: false
		val mayPurchase = userAccessData?.isLoggedIn ?: false
		// Unlike the other flags, this one defaults to true when no access data exists.
		val hasWeb = userAccessData?.waitingForAccessDataGettingUpdated ?: true
		val allowContentPlusAccess = userAccessData?.grantAccess ?: false
		val allowContentLightAccess = userAccessData?.grantAccessLight ?: false
		val allowContent = !isLocked || ((if (isLightAccess) allowContentLightAccess else allowContentPlusAccess) && !deviceLimitReached)
		
		if (allowContent) {
			removePaywall()
			
			articleAccessGranted.set(true)
		} else {
			// showPaywall commits synchronously, so the paywall is in its container before the
			// visibility below is set.
			showPaywall(R.id.placeholder_bottom, PaywallFragment.newInstance(hasWeb, mayPurchase, deviceLimitReached))
			
			articleAccessGranted.set(false)
		}
		// The paywall's container is hidden while the article loads: shown again only for a locked one.
		binding?.placeholderBottom?.visibility = if (allowContent) View.GONE else View.VISIBLE
		(binding?.rwArticleContent?.layoutManager as? ModifyScrollabilityLayoutManager)?.scrollEnabled = allowContent
		// Callers pass true after a configuration change or new access data, so every bound item
		// is rebound.
		if (refreshContentAdapter) {
			adapter.notifyDataSetChanged()
		}
	}
	
	/**
	 * Does nothing when no fragment carries the paywall tag; unlike showPaywall, it commits
	 * asynchronously.
	 */
	private fun removePaywall() {
		val childFragmentManager = childFragmentManager
		val paywallFragment = childFragmentManager.findFragmentByTag("PAYWALL_FRAGMENT")
		
		paywallFragment?.let {
			childFragmentManager.beginTransaction()
				.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
				.remove(it)
				.commit()
		}
	}
	
	/**
	 * Uses replace with a fixed tag, so the container holds one paywall and removePaywall can find
	 * it.
	 */
	private fun showPaywall(elementId: Int, paywallFragment: Fragment) {
		val transaction = childFragmentManager.beginTransaction()
		transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
		transaction.replace(elementId, paywallFragment, "PAYWALL_FRAGMENT").commitNow()
	}
	
	private fun refreshAdapter() {
		(binding?.rwArticleContent?.adapter as? ArticleContentAdapter)?.resumeViewStorage()
	}
	
	/**
	 * Used as the view model's onSync callback. It suspends until the snackbar is shown on Main,
	 * or returns at once if the fragment has no context. onUpdate runs only when the snackbar's
	 * action is tapped.
	 */
	private suspend fun createUpdatedSnackbar(onUpdate: () -> Unit) {
		coroutineScope {
			suspendCancellableCoroutine<Unit> { continuation ->
				launch(Dispatchers.Main) {
					val context = context
					if (context == null) {
						continuation.resume(Unit)
						return@launch
					}
					val message = getText(R.string.article_view_article_updated_message).toString()
					val backgroundColor = statusBarColor ?: ContextCompat.getColor(context, R.color.status_message_background_color)
					
					getArticleListActivity()
						?.createSnackbar(message, resources.getInteger(R.integer.article_view_article_updated_message_duration_milliseconds))
						?.setAction(R.string.article_view_article_updated_button) { onUpdate() }
						?.withBackgroundColor(backgroundColor)
						?.show()
					
					continuation.resume(Unit)
				}
				// Only a cancellation that carries a cause is logged to Crashlytics.
				continuation.invokeOnCancellation { e ->
					if (e != null) {
						JPLog.logThrowable(Firebase.crashlytics, this@ArticleViewFragment.getSimpleClassName(), e)
					}
				}
			}
		}
	}
	
	/**
	 * Reached only while resumed, since the observer is registered in onResume. It suspends until
	 * the adapter has been notified on Main.
	 */
	override suspend fun handleConsentUpdate() {
		coroutineScope {
			suspendCancellableCoroutine<Unit> { continuation ->
				launch(Dispatchers.Main) {
					adapter.notifyIfHasContent()
					continuation.resume(Unit)
				}
				continuation.invokeOnCancellation { e ->
					if (e != null) {
						JPLog.logThrowable(Firebase.crashlytics, this@ArticleViewFragment.getSimpleClassName(), e)
					}
				}
			}
		}
	}
	
	/**
	 * Rebuilds the items for the new configuration and re-evaluates the paywall with a full rebind
	 * before refreshing the visible views.
	 */
	override fun onConfigurationChanged(newConfig: Configuration) {
		super.onConfigurationChanged(newConfig)
		
		viewModel.uiState.value.article?.also { addArticleItems(it) }
		updatePaywall(true)
		adapter.refreshVisibleViews()
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		
		articleId = arguments?.getString(KEY_ARTICLE_ID)
		// API 33 and later use the typed getSerializable; older versions cast the result, so a
		// value of another type becomes null.
		externalReferer = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			arguments?.getSerializable(KEY_EXTERNAL_REFERER, EntryPoint::class.java)
		} else {
			arguments?.getSerializable(KEY_EXTERNAL_REFERER) as? EntryPoint
		}
	}
	
	private fun setAdapterItemId(progress: Long) {
		adapter.updatePodcastHolders(progress)
	}
	
	private fun setAdapterPosition(pos: Int) {
		adapter.updatePodcastProgress(pos)
	}
	
	override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View {
		viewModel.viewModelScope.launch(Dispatchers.Default) {
			JPLog.logDebug(this@ArticleViewFragment.getSimpleClassName(), "Initializing ${viewModel.tagFor()}")
		}
		
		val binding = ArticleViewBinding.inflate(inflater, parent, false)
		this@ArticleViewFragment.binding = binding
		
		// The layout manager must be a ModifyScrollabilityLayoutManager, because updatePaywall
		// toggles scrolling through a cast to it.
		binding.rwArticleContent.layoutManager = ModifyScrollabilityLayoutManager(JpApplication.instance)
		binding.rwArticleContent.adapter = adapter

		// The retry reloads by articleId and does nothing while it is null.
		binding.emptyState.setTechnicalErrorContentWithRetry(R.string.bottom_sheet_dialog_fragment_technical_error_universal) {
			viewModel.setArticleDataWithSyncMethod(articleId ?: return@setTechnicalErrorContentWithRetry, onSync = { createUpdatedSnackbar(it) })
		}

		// UI Data
		viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
			// Each state is rendered in its own Main coroutine, while the section color is
			// resolved on Default and then applied on Main.
			viewModel.uiState.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { uiState ->
				launch(Dispatchers.Main) {
					renderState(binding, uiState)
				}
				statusBarColor = SectionColors.resolveColor(uiState.article?.metadata?.color)
				viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
					statusBarColor?.let { color ->
						getArticleListActivity()?.setSectionColor(color)
					}
				}
			}
		}
		
		viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Default) {
			// Each access-data emission re-runs the paywall check with the emitted value and a
			// full rebind.
			viewModel.userAccessData.flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED).collect { userAccessData ->
				launch(Dispatchers.Main) {
					viewModel.uiState.value.let {
						updatePaywall(true, userAccessData)
					}
				}
			}
		}
		
		// load the article unless the view model already holds the requested one
		val paramArticleId = arguments?.getString(KEY_ARTICLE_ID)
		
		// Example: if the view model already holds "A" and the argument is "A", the view reuses
		// the loaded state; an argument of "B", or none loaded, starts a load.
		if (viewModel.articleId == null || viewModel.articleId != paramArticleId) {
			paramArticleId?.let { articleId = it }
			articleId?.let { articleId ->
				
				JPLog.logDebug(getSimpleClassName(), "Received articleID: $articleId")
				
				// Launched in the fragment's scope rather than the view's, so the load is not tied
				// to this view's lifecycle.
				lifecycleScope.launch(Dispatchers.Main) {
					viewModel.setArticleDataWithSyncMethod(articleId, externalReferer, onSync = { createUpdatedSnackbar(it) })
				}
			}
		}
		
		return binding.rootView
	}
	
	/**
	 * LOADING shows the spinner and hides the paywall container. SUCCESSFUL with an article
	 * records its id in Crashlytics, shows it and hands the id to the adapter. ERROR, or success
	 * without an article, goes to handleError. Other states are ignored.
	 */
	private suspend fun renderState(binding: ArticleViewBinding, resultState: ArticleViewModelResult) {
		when (resultState.resultState) {
			LoadState.LOADING -> {
				binding.progressLoading.visibility = View.VISIBLE
				binding.placeholderBottom.visibility = View.GONE
			}
			LoadState.ERROR -> handleError(binding)
			LoadState.SUCCESSFUL -> {
				val article = resultState.article
				
				binding.progressLoading.visibility = View.GONE
				binding.placeholderBottom.visibility = View.GONE
				
				if (article != null) {
					
					Firebase.crashlytics.setCustomKey("LatestArticleId", article.resolveId())
					
					showArticle(article, resultState.shouldTrack)
					adapter.articleId = viewModel.articleId
					binding.root.visibility = View.VISIBLE
				} else {
					handleError(binding)
				}
			}
			else -> {}
		}
	}
	
	/**
	 * Chooses the no-connection or technical-error content from current connectivity, and resets
	 * the toolbar. It logs a generated IllegalStateException with the article id key, then resumes
	 * once the view work is done on Main.
	 */
	private suspend fun handleError(binding: ArticleViewBinding) {
		coroutineScope {
			suspendCancellableCoroutine<Unit> { continuation ->
				launch(Dispatchers.Main) {
					if (!NetworkConnectivityMonitor.isConnected()) {
						binding.emptyState.showNoConnection()
					} else {
						binding.emptyState.showTechnicalError()
					}

					getArticleListActivity()?.updateToolbar(null, true)
					
					binding.progressLoading.visibility = View.GONE
					binding.root.visibility = View.GONE
					binding.placeholderBottom.visibility = View.VISIBLE

					Firebase.crashlytics
						.also { articleId?.also { articleId -> it.setCustomKey("articleId", articleId) } }
						.also { JPLog.logThrowable(it, this@ArticleViewFragment.getSimpleClassName(), IllegalStateException().fillInStackTrace()) }
					
					continuation.resume(Unit)
				}
				continuation.invokeOnCancellation { e ->
					if (e != null) {
						JPLog.logThrowable(Firebase.crashlytics, this@ArticleViewFragment.getSimpleClassName(), e)
					}
				}
			}
		}
	}
	
	/**
	 * Releases the adapter's view storage and detaches the long-lived adapter and layout manager
	 * before dropping the binding.
	 */
	override fun onDestroyView() {
	
		binding?.rwArticleContent?.apply {
			(adapter as? ArticleContentAdapter)?.releaseViewStorage()
			
			adapter = null
			layoutManager = null
		}
		
		binding = null

		super.onDestroyView()
	}
	
	/**
	 * Mirrors onResume: stops consent updates, suspends view storage, and restores the activity's
	 * default back navigation and system bars.
	 */
	override fun onPause() {
		if (::consentManagement.isInitialized) {
			consentManagement.removeObserver(this)
		}
		adapter.suspendViewStorage()

		getArticleListActivity()?.let {
			it.setBackNavigationEnabled(it.isBackNavigationEnabledByDefault())
			it.restoreSystemBars()
		}

		super.onPause()
	}

	/**
	 * Greys out every read id linked from each holder still referenced, with duplicates checked
	 * once. It also enables back navigation, hides the system bars and refreshes access rights
	 * only when connected.
	 */
	override fun onResume() {
		if (::consentManagement.isInitialized) {
			consentManagement.addObserver(this)
		}
		adapter.resumeViewStorage()

		if (::articleReadRepository.isInitialized) {
			adapter.getContentHolders().forEach { reference ->
				reference.get()?.let { holder ->
					holder.getLinkedKeys().distinct().forEach { itemId ->
						if (articleReadRepository.isRead(itemId))
							holder.greyOutArticle(itemId)
					}
				}
			}
		}

		getArticleListActivity()?.let {
			it.setBackNavigationEnabled(true)
			it.hideSystemBars()
		}

		if (NetworkConnectivityMonitor.isConnected()) {
			viewModel.refreshAccessRights()
		}
		
		super.onResume()
	}
	
	companion object {
		
		private const val KEY_ARTICLE_ID = "article_id_key"
		private const val KEY_EXTERNAL_REFERER = "external_referer_key"
		
		/**
		 * The referer may be null; onCreate then reads it back as null.
		 */
		fun newInstance(articleID: String, externalReferer: EntryPoint?): ArticleViewFragment = ArticleViewFragment().apply {
			arguments = Bundle().apply {
				putString(KEY_ARTICLE_ID, articleID)
				putSerializable(KEY_EXTERNAL_REFERER, externalReferer)
			}
		}
	}
}
