/*
 * Shows a portrait-locked bottom sheet with three stacked sections (loading, default content and
 * gift sharing), and updateVisibility leaves one of them visible each time it runs. Callers
 * register suspend initializers before the view is created. onCreateView runs each initializer in
 * the view's lifecycle scope on the main thread and then reveals the section it filled. The gift
 * flow asks the activity's view model for gift access and statistics, then fills either the share
 * section through GiftContentBinder or the default section with a no-access, offline, error or
 * limit message. Retry actions re-enter the same setup method, and the binder classes hold the
 * fragment, the binding and a weak view model reference so their handlers can switch sections
 * later.
 */
package dk.jp.android.utils

import activityutils.setButtonCallToActions
import activityutils.setGiftDescription
import app.databinding.BottomSheetDialogBinding
import app.databinding.ShareDialogBinding
import app.model.AuthResult2
import app.model.ShareChannel
import auth2.ActivityFunctions
import dk.jp.android.entities.bff.gift.GiftStatistics
import dk.jp.android.entities.bff.gift.getNativeAppTokenHttpUrl
import dk.jp.android.entities.bff.gift.giftLimitWithFallback
import dk.jp.android.entities.bff.gift.giftsGivenWithFallback
import dk.jp.android.entities.bff.gift.hasLimitBeenReached
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.articleList.ArticleListViewModel
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import no.energiwatch.R
import java.lang.ref.WeakReference
import activityutils.canOpenMessenger
import activityutils.canSendEmail
import activityutils.canSendSms
import activityutils.lifecycleScopeOf
import activityutils.setMissingInternetConnectionContent
import activityutils.setNoAccessToGiftResources
import activityutils.setTechnicalErrorContentWithRetry
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.databinding.BottomSheetContentBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven
import activityutils.activityOrNull
import activityutils.setGiftLimitContent
import activityutils.setNoAccessLoggedInVisibility


/**
 * Initializers are read only in onCreateView, so they must be set before the view is created; a
 * later change takes effect only when the view is created again.
 */
class JPBottomSheetDialogFragment : LockedToPortraitBottomSheetDialogFragment() {

    /**
     * Runs against the whole sheet binding and, unlike the other two initializers, does not change
     * which section is visible.
     */
    private var rootInitializer: (suspend BottomSheetDialogBinding.() -> Unit)? = null

    private var defaultContentInitializer: (suspend BottomSheetContentBinding.() -> Unit)? = null

    /**
     * When set, it fills the share section, which is then made the visible one.
     */
    private var giftContentInitializer: (suspend ShareDialogBinding.() -> Unit)? = null

    fun setRootInitializer(doOnCreateView: suspend (BottomSheetDialogBinding) -> Unit) {
        rootInitializer = doOnCreateView
    }

    fun setDefaultContentInitializer(doOnCreateView: suspend (BottomSheetContentBinding) -> Unit) {
        defaultContentInitializer = doOnCreateView
    }

    private fun onCloseButtonClicked() {
        // The dismissal is launched in the application-wide scope rather than called directly from
        // the click listener.
        JpApplication.applicationScope.launch { dismiss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BottomSheetDialogBinding.inflate(inflater, container, false)

        binding.closeButton.setOnClickListener { onCloseButtonClicked() }

        // The initializers run as separate coroutines, so if both content initializers are set,
        // the one that finishes last decides which section stays visible.
        rootInitializer?.let { initializer ->
            lifecycleScopeOf(binding.root).launch(Dispatchers.Main) {
                initializer(binding)
            }
        }

        defaultContentInitializer?.let { initializer ->
            lifecycleScopeOf(binding.root).launch(Dispatchers.Main) {
                initializer(binding.content)
                binding.updateVisibility(binding.content)
            }
        }

        giftContentInitializer?.let { initializer ->
            lifecycleScopeOf(binding.root).launch(Dispatchers.Main) {
                initializer(binding.gift)
                binding.updateVisibility(binding.gift)
            }
        }

        return binding.root
    }

    /**
     * Loads the gift statistics and shows the gift content, or a fallback content when the user
     * has no access to gifts, the request fails or the gift limit has been reached.
     */
    @JvmName("setupAsyncGiftContentWithFallbackOf")
    suspend fun setupAsyncGiftContentWithFallback(binding: BottomSheetDialogBinding, article: Article) =
        binding.setupAsyncGiftContentWithFallback(article)

    /**
     * The view model is looked up through the activity on each call, so a retry that re-enters
     * this method works with whatever the activity holds at that moment.
     */
    suspend fun BottomSheetDialogBinding.setupAsyncGiftContentWithFallback(article: Article) {
        val viewModelReference = root.context.activityOrNull?.viewModelReference
        // Null covers a missing activity, a missing or collected view model, and a null answer
        // from hasGiftAccess. All of these show the retryable technical error.
        when (viewModelReference?.get()?.hasGiftAccess()) {
            true -> Unit
            false -> {
                configureDefaultContent { bottomSheetDialogContentBinding ->
                    bottomSheetDialogContentBinding.setNoAccessToGiftResources(
                        { dismiss() },
                        { viewModelReference?.get()?.startLogin(it.get()) }
                    )
                    // Started after the no-access content is bound, so the collector gets a
                    // binding whose views are already set up.
                    CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                        viewModelReference?.let { AsyncGiftContentCollector(bottomSheetDialogContentBinding, it).collect() }
                    }
                }
                return
            }
            null -> {
                configureDefaultContent { bottomSheetDialogContentBinding ->
                    bottomSheetDialogContentBinding.setTechnicalErrorContentWithRetry(
                        R.string.bottom_sheet_dialog_fragment_technical_error_gift_description
                    ) { setupAsyncGiftContentWithFallback(article) }
                }
                return
            }
        }

        // A view model that is gone by this point is treated like a failed request, with no
        // statistics.
        val (status, statistics) = viewModelReference?.get()?.getGiftStatistics()
            ?: (AuthResult2.FAILED to null)

        when (status) {
            AuthResult2.MISSING_INTERNET_CONNECTION -> configureDefaultContent { bottomSheetDialogContentBinding ->
                bottomSheetDialogContentBinding.setMissingInternetConnectionContent {
                    setupAsyncGiftContentWithFallback(article)
                }
            }
            AuthResult2.FAILED -> configureDefaultContent { bottomSheetDialogContentBinding ->
                bottomSheetDialogContentBinding.setTechnicalErrorContentWithRetry(
                    R.string.bottom_sheet_dialog_fragment_technical_error_gift_description
                ) { setupAsyncGiftContentWithFallback(article) }
            }
            AuthResult2.UNAUTHORIZED -> configureDefaultContent { bottomSheetDialogContentBinding ->
                bottomSheetDialogContentBinding.setNoAccessToGiftResources(
                    { dismiss() },
                    { viewModelReference?.get()?.startLogin(it.get()) }
                )
            }
            // Only a non-null statistics object leads to the gift or limit content.
            AuthResult2.SUCCESSFUL -> if (statistics != null) {
                // The limit screen needs both conditions. With the limit reached but this article
                // already given, the else branch still opens the share section.
                if (statistics.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven(article.id)) {
                    configureDefaultContent(GiftLimitBinder(statistics))
                } else {
                    viewModelReference?.let { reference ->
                        configureGiftContent(GiftContentBinder(statistics, article, this@JPBottomSheetDialogFragment, this, reference))
                    }
                }
            }
            else -> Unit
        }
    }

    /**
     * The block fills the section before it is revealed. The method is internal so
     * invokeSetupContent can reach it from outside the class.
     */
    internal fun BottomSheetDialogBinding.configureDefaultContent(block: (BottomSheetContentBinding) -> Unit) {
        block(content)
        updateVisibility(content)
    }

    private fun BottomSheetDialogBinding.configureGiftContent(block: (ShareDialogBinding) -> Unit) {
        block(gift)
        updateVisibility(gift)
    }

    /**
     * Any other binding type, including the sheet binding itself, falls back to showing only the
     * loading section. For example, passing gift hides loading and content and shows the share
     * section.
     */
    internal fun BottomSheetDialogBinding.updateVisibility(state: ViewBinding) {
        when (state) {
            is ShareDialogBinding -> {
                loading.root.visibility = View.GONE
                content.root.visibility = View.GONE
                gift.root.visibility = View.VISIBLE
            }
            is BottomSheetContentBinding -> {
                loading.root.visibility = View.GONE
                content.root.visibility = View.VISIBLE
                gift.root.visibility = View.GONE
            }
            else -> {
                loading.root.visibility = View.VISIBLE
                content.root.visibility = View.GONE
                gift.root.visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the share buttons are refreshed whenever the sheet comes back
        // to the foreground.
        view?.context?.activityOrNull?.let { activity ->
            val giftBinding = BottomSheetDialogBinding.bind(view!!).gift
            giftBinding.buttonSms.isEnabled = activity.canSendSms()
            giftBinding.buttonMessenger.isEnabled = activity.canOpenMessenger()
            giftBinding.buttonEmail.isEnabled = activity.canSendEmail()
        }
    }
}

/**
 * A suspend function object that starts login on the view model while it still exists. It passes
 * the activity functions from the payload, which may themselves have been collected.
 */
class ArticleRetryCoroutine(
    private val reference: WeakReference<ArticleListViewModel>
) :
    suspend (WeakReference<ActivityFunctions>) -> Unit {
    override suspend fun invoke(payload: WeakReference<ActivityFunctions>) {
        reference.get()?.startLogin(payload.get())
    }
}

/**
 * A function object that closes the given sheet when invoked.
 */
class DismissSheetOnRetryAction(
    private val fragment: JPBottomSheetDialogFragment
) :
    () -> Unit {
    override fun invoke() {
        fragment.dismiss()
    }
}

/**
 * Invoked by configureGiftContent to fill the share section. Its handlers keep the fragment and
 * sheet binding so they can later replace the share section with default content.
 */
class GiftContentBinder(
    private val statistics: GiftStatistics,
    private val article: Article,
    private val fragment: JPBottomSheetDialogFragment,
    private val binding: BottomSheetDialogBinding,
    private val reference: WeakReference<ArticleListViewModel>
) : (ShareDialogBinding) -> Unit {
    override fun invoke(bottomSheetDialogGiftContentBinding: ShareDialogBinding) {
        this.bindGiftContent(bottomSheetDialogGiftContentBinding)
    }

    private fun bindGiftContent(bottomSheetDialogGiftContentBinding: ShareDialogBinding) {
        // The description shows gifts given against the limit, using the fallback values from the
        // statistics.
        bottomSheetDialogGiftContentBinding.setGiftDescription(
            statistics.giftsGivenWithFallback,
            statistics.giftLimitWithFallback
        )
        bottomSheetDialogGiftContentBinding.setButtonCallToActions(
            article = article,
            initialUrl = statistics.getNativeAppTokenHttpUrl(article.id),
            limitReachedInitially = statistics.hasLimitBeenReached,
            setLoadingVisibility = LoadingStateAction(fragment, binding),
            handleBackendError = { articleGiftResultEnum ->
                when (articleGiftResultEnum) {
                    // An unauthorized backend answer switches the sheet to the no-access content,
                    // with a dismiss action and a login action that go through the weak view model
                    // reference.
                    AuthResult2.UNAUTHORIZED -> {
                        invokeSetupContent(fragment, binding) {
                            it.setNoAccessToGiftResources(
                                ErrorDismissAction(fragment)
                            ) { context -> reference.get()?.startLogin(context.get()) }
                            // Visibility depends on the view model's state, so it is resolved asynchronously on the main thread
                            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                                it.setNoAccessLoggedInVisibility {
                                    // A collected view model counts as no gift access, so the
                                    // visibility check gets false instead of failing.
                                    reference.get()?.hasGiftAccess() ?: false
                                }
                            }
                        }
                    }

                    // An offline result shows content with a retry from RetryBinder, and a failed
                    // one shows TechnicalErrorBinder content. Both are built from the same
                    // fragment, binding and article.
                    AuthResult2.MISSING_INTERNET_CONNECTION -> {
                        invokeSetupContent(
                            fragment,
                            binding,
                            RetryBinder(fragment, binding, article)
                        )
                    }

                    AuthResult2.FAILED -> {
                        invokeSetupContent(
                            fragment,
                            binding,
                            TechnicalErrorBinder(fragment, binding, article)
                        )
                    }

                    else -> {
                    }
                }
            },
            handleLocalError = { articleGiftResultEnum ->
                when (articleGiftResultEnum) {
                    // A limit reached locally swaps the share section for the limit message with
                    // the configured limit.
                    ShareChannel.LIMIT_REACHED -> {
                        invokeSetupContent(fragment, binding) {
                            it.setGiftLimitContent(
                                statistics.giftLimitWithFallback
                            )
                        }
                    }

                    else -> {
                        invokeSetupContent(fragment, binding) {
                            it.setTechnicalErrorContentWithRetry(
                                R.string.bottom_sheet_dialog_fragment_technical_error_gift_description
                            ) {
                                // Retry reruns the whole setup, including the access check and
                                // fresh statistics, through the fragment's JvmName wrapper.
                                fragment.setupAsyncGiftContentWithFallback(binding, article)
                            }
                        }
                    }
                }
            },
            dismiss = {
                fragment.dismiss()
            }
        )
    }


}

/**
 * Fills the sheet's default content with the block and makes that content the visible one.
 */
internal fun invokeSetupContent(
    fragment: JPBottomSheetDialogFragment,
    binding: BottomSheetDialogBinding,
    block: (BottomSheetContentBinding) -> Unit
) = with(fragment) { binding.configureDefaultContent(block) }
