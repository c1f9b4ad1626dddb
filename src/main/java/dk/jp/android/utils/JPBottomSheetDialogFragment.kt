package dk.jp.android.utils

import activityutils.DialogFactory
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

/**
 * Holds the view model weakly so a pending retry does not keep it alive after the screen is gone.
 */
class ArticleRetryCoroutine(
    private val reference: WeakReference<ArticleListViewModel>
) :
    suspend (payload: WeakReference<ActivityFunctions>) -> Unit {
    override suspend fun invoke(payload: WeakReference<ActivityFunctions>) {
        // If the view model has already been collected, the retry does nothing and no login
        // starts.
        reference.get()?.bffService?.login(payload)
    }
}

class DismissSheetOnRetryAction(
    private val fragment: JPBottomSheetDialogFragment
) :
    () -> Unit {
    override fun invoke() {
        fragment.dismiss()
    }
}

/**
 * Fills the gift share sheet and swaps its content according to gift and token results, reading
 * the view model only through a weak reference.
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
        // Both counts use fallback values, so the description is still shown when statistics are
        // incomplete.
        setGiftDescription(
            bottomSheetDialogGiftContentBinding,
            statistics.giftsGivenWithFallback,
            statistics.giftLimitWithFallback
        )
        setButtonCallToActions(
            bottomSheetDialogGiftContentBinding = bottomSheetDialogGiftContentBinding,
            article = article,
            statistics.getNativeAppTokenHttpUrl(article.id),
            hasLimitBeenReached = statistics.hasLimitBeenReached,
            loadingStateAction = LoadingStateAction(fragment, binding),
            onGiftAction = { articleGiftResultEnum ->
                when (articleGiftResultEnum) {
                    AuthResult2.UNAUTHORIZED -> {
                        invokeSetupContent(fragment, binding) {
                            DialogFactory.setNoAccessToGiftResources(
                                it,
                                ErrorDismissAction(fragment)
                            ) { context -> reference.get()?.bffService?.login(context) }
                            // Visibility depends on the view model's state, so it is resolved asynchronously on the main thread
                            CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
                                DialogFactory.setNoAccessLoggedInVisibility(
                                    it
                                ) {
                                    // A collected view model counts as not loaded, so the
                                    // visibility check gets false instead of failing.
                                    reference.get()?.isContentLoaded() ?: false
                                }
                            }
                        }
                    }

                    // With no connection, the sheet offers a retry, while any other failure gets
                    // the technical-error content.
                    AuthResult2.MISSING_INTERNET_CONNECTION -> {
                        invokeSetupContent(
                            fragment,
                            binding,
                            RetryBinder(fragment, binding, article)
                        )
                    }

                    // Results not handled here (the else branch) leave the sheet content
                    // unchanged.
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
            onGetTokenAction = { articleGiftResultEnum ->
                when (articleGiftResultEnum) {
                    ShareChannel.LIMIT_REACHED -> {
                        invokeSetupContent(fragment, binding) {
                            DialogFactory.setGiftLimitContent(
                                it,
                                statistics.giftLimitWithFallback
                            )
                        }
                    }

                    else -> {
                        // Any share-channel result other than LIMIT_REACHED is shown as a
                        // technical error, including results that are not failures.
                        invokeSetupContent(fragment, binding) {
                            DialogFactory.setTechnicalErrorContentWithRetry(
                                it,
                                R.string.bottom_sheet_dialog_fragment_technical_error_gift_description
                            ) {
                                // Retry rebuilds the whole gift content from scratch rather than
                                // only repeating the failed token request.
                                fragment.setupAsyncGiftContentWithFallback(binding, article)
                            }
                        }
                    }
                }
            },
            dismissDialogAction = {
                fragment.dismiss()
            }
        )
    }


}
