/*
 * Shows an in-article control that adds the current article to the reading list or removes it, and
 * handles the tap that toggles it. bind stores the block's image URL, and updateView draws the
 * icon and label for the state passed in and installs a click listener. A tap launches a coroutine
 * that checks connectivity and sync state and reports the opposite state through handleUpdate
 * before the repository answers. It then toggles the article in the repository and either forwards
 * the result or shows a bottom sheet whose retry repeats the whole click handling.
 */
package app.article.holders

import activityutils.activityOrNull
import activityutils.nullIfBlank
import activityutils.setMissingInternetConnectionResources
import activityutils.setNoAccessLoggedInVisibility
import activityutils.setNoAccessResources
import activityutils.setTechnicalErrorResources
import activityutils.toVisibility
import androidx.appcompat.content.res.AppCompatResources
import quasatix.AddToReadingListBlock
import quasatix.ArticleContentItem
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import app.databinding.ReadingListControlBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.utils.JPBottomSheetDialogFragment
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R
import readinglist.ReadingListAction
import readinglist.ReadingListRepositoryHolder
import readinglist.ToggleResult
import android.view.View

class ReadingListControlHolder (
    view: View
) : ArticleContentHolder(view), View.OnAttachStateChangeListener {

    /**
     * Set by bind and read on the add path of a click, where it is passed to updateArticleImage;
     * it stays null when the block has no URL.
     */
    private var imageUrl: String? = null

    override fun bind(content: ArticleContentItem) {
        // The cast throws if the holder is bound to any item other than an AddToReadingListBlock.
        imageUrl = (content as AddToReadingListBlock).addToReadingListImageUrl?.nullIfBlank()
    }

    /**
     * The click listener captures isInReadingList as it is now, so the control only reflects a new
     * state after this is called again.
     */
    fun updateView(
        isInReadingList: Boolean,
        handleUpdate: (ToggleResult) -> Unit
    ) {
        val binding =
            ReadingListControlBinding.bind(itemView)
        val context = itemView.context
        // articleId comes from the base holder and is copied to a local value so the non-null id
        // is what the click lambda captures. Without an id, the control is hidden and no listener
        // is set.
        val saveArticleId = articleId
        if (saveArticleId == null) {
            binding.root.visibility = View.GONE
            return
        }
        if (isInReadingList) {
            binding.icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_reading_list_check_icon))
            binding.label.text = context.getString(R.string.article_content_reading_list_control_remove_text)
        } else {
            binding.icon.setImageDrawable(AppCompatResources.getDrawable(context, R.drawable.ic_navigation_bottom_reading_list))
            binding.label.text = context.getString(R.string.article_content_reading_list_control_add_text)
        }
        // The label is hidden when its string resource resolves to blank text, leaving only the
        // icon.
        binding.label.visibility = binding.label.text.isNotBlank().toVisibility()
        binding.root.setOnClickListener {
            onReadingListControlClick(isInReadingList, handleUpdate, saveArticleId, it)
        }
        binding.root.visibility = View.VISIBLE
    }

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
    }

    private fun onReadingListControlClick(
        isInReadingList: Boolean,
        handleUpdate: (ToggleResult) -> Unit,
        articleId: String,
        v: View,
    ) {
        // Runs in the application-wide scope rather than one tied to this view. Nothing happens
        // when the view's context does not resolve to an activity.
        JpApplication.applicationScope.launch {
            v.context.activityOrNull?.let { activity ->
                handleReadingListClick(isInReadingList, handleUpdate, articleId, activity)
            }
        }
    }

    private suspend fun handleReadingListClick(
        isInReadingList: Boolean,
        handleUpdate: (ToggleResult) -> Unit,
        articleId: String,
        activity: ArticleListActivity,
    ) {
        // The outer call suspends until the coroutine launched on Main resumes the continuation,
        // so callers, including a sheet's retry, wait for one full attempt.
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.Main) {
                    val newsletterRepository = ReadingListRepositoryHolder(activity.applicationContext).repository
                    // Counts as offline only when the repository already has a local cache and the
                    // monitor reports no connection.
                    val isOfflineWithCachedArticles = newsletterRepository.hasLocalCache() && !NetworkConnectivityMonitor.isConnected()

                    if (isOfflineWithCachedArticles) {
                        activity.showMissingInternetSheet(
                            readingListSource = getReadingListSourceFor(isInReadingList),
                            tryAgain = { handleReadingListClick(isInReadingList, handleUpdate, articleId, activity) }
                        )
                        continuation.resume(Unit)
                        // Each early exit resumes the continuation first, so the suspended caller
                        // is not left waiting.
                        return@launch
                    }

                    // When the repository is not syncing, the no-access sheet is shown and the
                    // toggle is skipped.
                    if (!newsletterRepository.isSyncing()) {
                        showNoAccessSheet(activity)
                        continuation.resume(Unit)
                        return@launch
                    }

                    // Update the control before the repository reports the result
                    if (isInReadingList) {
                        // Example: a tap on an article that is in the list refreshes the
                        // activity's custom content and reports IS_NOT_IN_READING_LIST before the
                        // repository call runs.
                        activity.refreshCustomContent()
                        handleUpdate(ToggleResult.IS_NOT_IN_READING_LIST)
                    } else {
                        activity.updateArticleImage(imageUrl)
                        handleUpdate(ToggleResult.IS_IN_READING_LIST)
                    }

                    // Add or remove the article in the repository
                    val toggleResult = newsletterRepository.toggleArticleOnReadingList(articleId)
                    // The repository's returned action wins; if it is null, the action follows
                    // from the tapped state, so a tap on a listed article gives REMOVE.
                    val readingListSource = toggleResult.second ?: getReadingListSourceFor(isInReadingList)
                    when (toggleResult.first) {
                        ToggleResult.UNAUTHORIZED -> showNoAccessSheet(
                            activity
                        )
                        ToggleResult.MISSING_INTERNET_CONNECTION -> activity.showMissingInternetSheet(
                            readingListSource = readingListSource,
                            tryAgain = { handleReadingListClick(isInReadingList, handleUpdate, articleId, activity) }
                        )
                        ToggleResult.FAILED -> activity.showTechnicalErrorSheet(
                            readingListSource = readingListSource,
                            tryAgain = { handleReadingListClick(isInReadingList, handleUpdate, articleId, activity) }
                        )
                        // ADDED, REMOVED and any other result not matched above are all passed
                        // unchanged to handleUpdate.
                        ToggleResult.ADDED,
                        ToggleResult.REMOVED -> handleUpdate(toggleResult.first)
                        else -> handleUpdate(toggleResult.first)
                    }
                    continuation.resume(Unit)
                }
                // Report why the pending click handling was cancelled
                continuation.invokeOnCancellation { throwable ->
                    if (throwable != null) {
                        // Only cancellations that carry a cause are logged.
                        JPLog.logThrowable(Firebase.crashlytics, "ArticleContentReadingListControlHolder", throwable)
                    }
                }
            }
        }
    }

    private fun getReadingListSourceFor(isInReadingList: Boolean): ReadingListAction {
        // true maps to REMOVE and false maps to ADD.
        return if (isInReadingList) ReadingListAction.REMOVE else ReadingListAction.ADD
    }

    private fun ArticleListActivity.showMissingInternetSheet(
        readingListSource: ReadingListAction,
        tryAgain: suspend () -> Unit
    ) {
        // A new sheet is created on every call, and its content is filled in only when the sheet's
        // initializer runs.
        val bottomSheet = JPBottomSheetDialogFragment()
        bottomSheet.setDefaultContentInitializer { binding ->
            binding.setMissingInternetConnectionResources(
                errorSource = readingListSource,
                onClickDismiss = { bottomSheet.dismiss() },
                onClickTryAgain = { tryAgain() }
            )
        }
        // showNow commits the fragment transaction immediately, so this must run on the main
        // thread, as the caller's Main launch ensures.
        bottomSheet.showNow(supportFragmentManager, null)
    }

    private fun showNoAccessSheet(activity: ArticleListActivity) {
        val bottomSheet = JPBottomSheetDialogFragment()
        bottomSheet.setDefaultContentInitializer { binding ->
            binding.setNoAccessResources(
                onClickDismiss = { bottomSheet.dismiss() },
                onClickLogIn = { reference -> activity.articleListViewModelRef.get()?.startLogin(reference.get()) }
            )
            binding.setNoAccessLoggedInVisibility(
                isLoggedIn = { activity.articleListViewModelRef.get()?.hasGiftAccess() == true }
            )
        }
        bottomSheet.showNow(activity.supportFragmentManager, null)
    }

    private fun ArticleListActivity.showTechnicalErrorSheet(
        readingListSource: ReadingListAction,
        tryAgain: suspend () -> Unit
    ) {
        val bottomSheet = JPBottomSheetDialogFragment()
        // Same layout as the missing-connection sheet but filled with technical-error resources,
        // and its retry also re-runs the click handling.
        bottomSheet.setDefaultContentInitializer { binding ->
            binding.setTechnicalErrorResources(
                errorSource = readingListSource,
                onClickDismiss = { bottomSheet.dismiss() },
                onClickTryAgain = { tryAgain() }
            )
        }
        bottomSheet.showNow(supportFragmentManager, null)
    }
}
