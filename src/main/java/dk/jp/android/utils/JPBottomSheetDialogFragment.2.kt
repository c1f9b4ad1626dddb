package dk.jp.android.utils

import activityutils.canOpenMessenger
import activityutils.canSendEmail
import activityutils.canSendSms
import activityutils.getActivityOrNull
import activityutils.lifecycleScopeOf
import activityutils.setGiftContent
import activityutils.setGiftLimitReachedContent
import activityutils.setMissingInternetConnectionContent
import activityutils.setNoAccessToGiftResources
import activityutils.setTechnicalErrorContentWithRetry
import activityutils.showGiftAccessOffer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import app.databinding.BottomSheetContentBinding
import app.databinding.BottomSheetDialogBinding
import app.databinding.ShareDialogBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven
import dk.jp.android.entities.capi.article.Article
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.model.AuthResult2
import no.energiwatch.R

class JPBottomSheetDialogFragment : LockedToPortraitBottomSheetDialogFragment() {

    private var rootInitializer: (suspend BottomSheetDialogBinding.() -> Unit)? = null

    private var defaultContentInitializer: (suspend BottomSheetContentBinding.() -> Unit)? = null

    private var giftContentInitializer: (suspend ShareDialogBinding.() -> Unit)? = null

    /**
     * The initializers are read only in onCreateView, so they must be set before the view is
     * created.
     */
    fun doOnCreateRootView(doOnCreateView: suspend BottomSheetDialogBinding.() -> Unit) {
        rootInitializer = doOnCreateView
    }

    fun doOnCreateDefaultContentView(doOnCreateView: suspend BottomSheetContentBinding.() -> Unit) {
        defaultContentInitializer = doOnCreateView
    }

    private fun onCloseButtonClicked() {
        // Dismissal runs on the application scope, so it is not tied to this fragment's lifecycle.
        JpApplication.applicationScope.launchSuspend { dismiss() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = BottomSheetDialogBinding.inflate(inflater, container, false)

        binding.closeButton.setOnClickListener { onCloseButtonClicked() }

        // Each initializer runs in its own coroutine on the root view's lifecycle scope. Content
        // becomes visible only after its initializer returns, and until then the loading view
        // shows.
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

        // If both content initializers are set, the one that finishes last decides which view is
        // visible.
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
    suspend fun BottomSheetDialogBinding.setupAsyncGiftContentWithFallback(article: Article) {
        val viewModelReference = root.context.getActivityOrNull()?.viewModelReference
        // hasGiftAccess() is three-valued. true continues to the statistics request, false shows
        // the no-access content, and null also covers an activity or view model that is gone,
        // which shows a retryable technical error.
        when (viewModelReference?.get()?.hasGiftAccess()) {
            true -> Unit
            false -> {
                configureDefaultContent { bottomSheetDialogContentBinding ->
                    bottomSheetDialogContentBinding.setNoAccessToGiftResources(
                        { dismiss() },
                        { viewModelReference?.get()?.requestGiftAccess() }
                    )
                    // The configureDefaultContent block cannot suspend, so the suspending offer
                    // runs in its own coroutine and does not delay the visibility switch.
                    CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                        bottomSheetDialogContentBinding.showGiftAccessOffer(viewModelReference)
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

        // A missing activity or view model counts as a failed request, so the user still gets a
        // retry instead of an endless loading state.
        val (status, statistics) = viewModelReference?.get()?.fetchGiftStatistics()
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
                    { viewModelReference?.get()?.requestGiftAccess() }
                )
            }
            // A successful status without statistics changes nothing, so the loading view stays
            // visible.
            AuthResult2.SUCCESSFUL -> if (statistics != null) {
                // Reaching the limit blocks only new articles. An article that was already given
                // still opens the gift content.
                if (statistics.hasLimitBeenReachedAndArticleHasNotAlreadyBeenGiven(article.id)) {
                    configureDefaultContent { bottomSheetDialogContentBinding ->
                        bottomSheetDialogContentBinding.setGiftLimitReachedContent(statistics)
                    }
                } else {
                    configureGiftContent { giftBinding ->
                        giftBinding.setGiftContent(statistics, article, viewModelReference) {
                            setupAsyncGiftContentWithFallback(article)
                        }
                    }
                }
            }
            else -> Unit
        }
    }

    private fun BottomSheetDialogBinding.configureDefaultContent(block: (BottomSheetContentBinding) -> Unit) {
        block(content)
        updateVisibility(content)
    }

    private fun BottomSheetDialogBinding.configureGiftContent(block: (ShareDialogBinding) -> Unit) {
        block(gift)
        updateVisibility(gift)
    }

    /**
     * Exactly one of loading, content or gift is visible. Any other binding type means loading.
     */
    private fun BottomSheetDialogBinding.updateVisibility(state: ViewBinding) {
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

    /**
     * This runs on every resume, so the buttons follow apps that were installed or removed while
     * the app was in the background.
     */
    override fun onResume() {
        super.onResume()
        view?.context?.getActivityOrNull()?.let { activity ->
            val giftBinding = BottomSheetDialogBinding.bind(view!!).gift
            giftBinding.buttonSms.isEnabled = activity.canSendSms()
            giftBinding.buttonMessenger.isEnabled = activity.canOpenMessenger()
            giftBinding.buttonEmail.isEnabled = activity.canSendEmail()
        }
    }
}
