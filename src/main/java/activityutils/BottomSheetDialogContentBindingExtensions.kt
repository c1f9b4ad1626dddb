/*
 * These extension functions fill a BottomSheetContentBinding's title, description, call-to-action
 * button and extra row from string resources, and make each view visible as they set it. The
 * composite builders stack these small setters to make reading-list, error, no-access and
 * gift-limit sheets. Button clicks are not run inline: they are relaunched in coroutines.
 * clearReadingList clears through the repository, then either syncs or shows a new
 * JPBottomSheetDialogFragment whose content initializer calls back into these builders; a retry
 * there calls clearReadingList again. Only setNoAccessLoggedInVisibility ever hides a view.
 */
package activityutils

import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import auth2.ActivityFunctions
import app.databinding.BottomSheetContentBinding
import dk.jp.android.app.JpApplication
import dk.jp.android.utils.JPBottomSheetDialogFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import no.energiwatch.R
import app.velvato.SubscriptionMatrix
import readinglist.ReadingListAction
import readinglist.ReadingListRepositoryHolder
import readinglist.ToggleResult
import app.sync.LoadStrategy
import java.lang.ref.WeakReference
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.roundToInt

// Placeholder in the description text that is replaced by the reading list icon
private const val READING_LIST_LOGO_ANCHOR_STRING = "[READING_LIST_LOGO]"

/**
 * Only ever sets VISIBLE. None of the setters below hide a view, so a binding filled twice keeps
 * every section shown by the first fill.
 */
private fun View.visible() {
    visibility = View.VISIBLE
}

fun BottomSheetContentBinding.setTitle(titleStringRes: Int) {
    tvTitle.text = tvTitle.resources.getString(titleStringRes)
    tvTitle.visible()
}

/**
 * The extra string is resolved first and then passed as the single format argument of the title
 * resource, so that resource must declare one placeholder.
 */
fun BottomSheetContentBinding.setTitle(titleStringRes: Int, extraStringResource: Int) {
    val extra = tvTitle.resources.getString(extraStringResource)
    tvTitle.text = tvTitle.resources.getString(titleStringRes, extra)
    tvTitle.visible()
}

fun BottomSheetContentBinding.setDescription(descriptionStringRes: Int) {
    tvDescription.text = tvDescription.resources.getString(descriptionStringRes)
    tvDescription.visible()
}

/**
 * Fills two format arguments in order: the resolved extra string and the count. The count goes in
 * as a string, e.g. 5 becomes "5", so the second placeholder must accept a string, not an integer.
 */
fun BottomSheetContentBinding.setDescription(
    descriptionStringRes: Int,
    extraStringResource: Int,
    count: Int
) {
    val extra = tvDescription.resources.getString(extraStringResource)
    tvDescription.text = tvDescription.resources.getString(descriptionStringRes, extra, count.toString())
    tvDescription.visible()
}

fun BottomSheetContentBinding.setDescriptionWithArgument(descriptionStringRes: Int, argument: String) {
    tvDescription.text = tvDescription.resources.getString(descriptionStringRes, argument)
    tvDescription.visible()
}

/**
 * Resolves the name resource to text and reuses the plain-argument setter, so the description
 * format takes exactly one argument.
 */
fun BottomSheetContentBinding.setDescriptionWithName(descriptionStringRes: Int, nameResource: Int) {
    val name = tvDescription.resources.getString(nameResource)
    setDescriptionWithArgument(descriptionStringRes, name)
}

/**
 * Shared wording for offline errors that are not tied to a particular reading-list action.
 */
fun BottomSheetContentBinding.setMissingInternetConnectionUniversalDescription() {
    setDescription(R.string.bottom_sheet_dialog_fragment_missing_internet_connection_universal)
}

fun BottomSheetContentBinding.setTechnicalErrorUniversalDescription() {
    setDescription(R.string.bottom_sheet_dialog_fragment_technical_error_universal)
}

/**
 * Each call replaces any earlier click listener. The view handed to onClickListener is the clicked
 * button, which is why callers below read it.context.
 */
fun BottomSheetContentBinding.setCallToActionButton(
    callToActionStringRes: Int,
    onClickListener: View.OnClickListener
) {
    buttonCallToAction.text = buttonCallToAction.resources.getString(callToActionStringRes)
    // The click is handed to the application scope's launch and is not run directly on the
    // view's click.
    buttonCallToAction.setOnClickListener { view ->
        JpApplication.applicationScope.launch { onClickListener.onClick(view) }
    }
    buttonCallToAction.visible()
}

/**
 * The row container is always shown. The text line appears only when a resource is given and its
 * resolved text survives nullIfBlank. The button is always shown.
 */
fun BottomSheetContentBinding.setExtra(
    stringResourceText: Int?,
    stringResourceButton: Int,
    onClickListener: View.OnClickListener,
) {
    llExtra.visible()

    if (stringResourceText != null) {
        val text = llExtra.resources.getString(stringResourceText)

        text.nullIfBlank()?.let {
            tvExtra.text = it
            tvExtra.visible()
        }
    }

    buttonExtra.apply {
        // OR-ing in the underline flag keeps any paint flags that are already set.
        paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        text = resources.getString(stringResourceButton)
        setOnClickListener { view ->
            JpApplication.applicationScope.launch { onClickListener.onClick(view) }
        }
        visible()
    }
}

/**
 * Reading list empty bottom sheet contents
 */
fun BottomSheetContentBinding.setReadingListEmptyContent() {
    // The title comes first, then the description built with an inline icon in place of the
    // placeholder.
    setTitle(R.string.article_reading_list_empty_title)
    setReadingListEmptyIcon(
        R.string.article_reading_list_empty_description,
        R.drawable.ic_navigation_bottom_reading_list
    )
}

private fun BottomSheetContentBinding.setReadingListEmptyIcon(
    mainResource: Int,
    iconResource: Int
) {
    // The icon scales with the text, e.g. a line height of 40 px gives round(60.0) = 60 px square.
    // If the drawable can't be loaded, the function returns early, leaving the description unset
    // and hidden.
    val iconSize = (tvDescription.lineHeight * 1.5).roundToInt()
    val icon = AppCompatResources.getDrawable(
        tvDescription.context,
        iconResource
    )?.also { it.setBounds(0, 0, iconSize, iconSize) }
        ?: return

    val imageSpan = ImageSpan(icon, ImageSpan.ALIGN_BOTTOM)
    val text = tvDescription.resources.getString(mainResource)
    tvDescription.text = SpannableStringBuilder(text).apply {
        // Precondition: the resource text must contain the placeholder. The span covers exactly
        // its 19 characters, e.g. start 10 gives the range 10 to 29, so the placeholder is drawn
        // as the image. EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside the span.
        setSpan(
            imageSpan,
            text.indexOf(READING_LIST_LOGO_ANCHOR_STRING),
            text.indexOf(READING_LIST_LOGO_ANCHOR_STRING) + READING_LIST_LOGO_ANCHOR_STRING.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
    tvDescription.visible()
}

/**
 * Clear reading list bottom sheet contents
 */
fun BottomSheetContentBinding.setClearReadingListContent(
    fragmentManager: FragmentManager,
    onClickDismiss: () -> Unit
) {
    setTitle(R.string.bottom_sheet_dialog_fragment_clear_reading_list_title)
    setDescription(R.string.bottom_sheet_dialog_fragment_clear_reading_list_description)
    // The confirm button passes the clicked view into clearReadingList. The extra button has no
    // text line (null) and only dismisses.
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_clear_reading_list_call_to_action
    ) {
        clearReadingList(fragmentManager, it, onClickDismiss)
    }
    setExtra(
        null,
        R.string.bottom_sheet_dialog_fragment_clear_reading_list_extra_button
    ) {
        onClickDismiss()
    }
}

/**
 * Technical error bottom sheet contents
 */
fun BottomSheetContentBinding.setTechnicalErrorResources(
    errorSource: ReadingListAction,
    onClickDismiss: () -> Unit,
    onClickTryAgain: suspend () -> Unit
) {
    setTitle(R.string.bottom_sheet_dialog_fragment_technical_error_title)

    // Each reading-list action picks its own description, so the sheet says which operation
    // failed.
    val errorStringRes = when (errorSource) {
        ReadingListAction.ADD -> R.string.bottom_sheet_dialog_fragment_technical_error_add_description
        ReadingListAction.REMOVE -> R.string.bottom_sheet_dialog_fragment_technical_error_remove_description
        ReadingListAction.CLEAR -> R.string.bottom_sheet_dialog_fragment_technical_error_clear_description
    }
    setDescription(errorStringRes)
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_technical_error_call_to_action
    ) {
        // The retry runs in a fresh scope on Main that belongs to no lifecycle. Dismiss is called
        // right after the launch, so it does not wait for the retry to finish.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            onClickTryAgain()
        }
        onClickDismiss()
    }
}

/**
 * Missing internet bottom sheet contents
 */
fun BottomSheetContentBinding.setMissingInternetConnectionResources(
    errorSource: ReadingListAction,
    onClickDismiss: () -> Unit,
    onClickTryAgain: suspend () -> Unit
) {
    setTitle(R.string.bottom_sheet_dialog_fragment_missing_internet_connection_title)

    val errorStringRes = when (errorSource) {
        ReadingListAction.ADD -> R.string.bottom_sheet_dialog_fragment_missing_internet_connection_add_description
        ReadingListAction.REMOVE -> R.string.bottom_sheet_dialog_fragment_missing_internet_connection_remove_description
        ReadingListAction.CLEAR -> R.string.bottom_sheet_dialog_fragment_missing_internet_connection_clear_description
    }
    setDescription(errorStringRes)
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_missing_internet_connection_call_to_action
    ) {
        // Same order as the technical-error variant: the retry is launched, then the sheet is
        // dismissed at once.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            onClickTryAgain()
        }
        onClickDismiss()
    }
}

/**
 * No access bottom sheet contents
 */
fun BottomSheetContentBinding.setNoAccessResources(
    onClickDismiss: (() -> Unit)?,
    onClickLogIn: suspend (WeakReference<ActivityFunctions>) -> Unit
) {
    // The title is formatted with the suffix resource as its one argument.
    setTitle(
        R.string.bottom_sheet_dialog_fragment_no_access_title,
        R.string.bottom_sheet_dialog_fragment_no_access_title_suffix
    )
    setDescriptionWithName(
        R.string.bottom_sheet_dialog_fragment_no_access_description,
        R.string.bottom_sheet_dialog_fragment_no_access_description_name
    )
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_no_access_call_to_action
    ) {
        // Opens the subscription page through openUrlIfOnline, then dismisses only when a dismiss
        // callback was given.
        val url = SubscriptionMatrix.subscriptionMatrixUrl
        it.context.openUrlIfOnline(url)
        onClickDismiss?.invoke()
    }
    setExtra(
        R.string.bottom_sheet_dialog_fragment_no_access_extra_text,
        R.string.bottom_sheet_dialog_fragment_no_access_extra_button,
    ) {
        // Does nothing if the context does not resolve to an activity. The login runs in the
        // activity's lifecycleScope, so it is cancelled if the activity is destroyed. The activity
        // is passed as a WeakReference<ActivityFunctions>, and dismiss waits until onClickLogIn
        // returns.
        it.context.activityOrNull?.apply {
            lifecycleScope.launch(Dispatchers.Main) {
                onClickLogIn(WeakReference<ActivityFunctions>(this@apply))
                onClickDismiss?.invoke()
            }
        }
    }
}

/**
 * No access to gift bottom sheet contents
 */
fun BottomSheetContentBinding.setNoAccessToGiftResources(
    onClickDismiss: (() -> Unit)?,
    onClickLogIn: suspend (WeakReference<ActivityFunctions>) -> Unit
) {
    setTitle(
        R.string.bottom_sheet_dialog_fragment_no_access_title,
        R.string.bottom_sheet_dialog_fragment_no_access_title_suffix
    )

    // The count is fixed here and reaches the description as the string "5".
    val giftCount = 5
    setDescription(
        R.string.bottom_sheet_dialog_fragment_no_access_gift_description,
        R.string.bottom_sheet_dialog_fragment_no_access_description_name,
        giftCount
    )
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_no_access_call_to_action
    ) {
        val url = SubscriptionMatrix.subscriptionMatrixUrl
        it.context.openUrlIfOnline(url)
        onClickDismiss?.invoke()
    }
    setExtra(
        R.string.bottom_sheet_dialog_fragment_no_access_extra_text,
        R.string.bottom_sheet_dialog_fragment_no_access_extra_button,
    ) {
        it.context.activityOrNull?.apply {
            lifecycleScope.launch(Dispatchers.Main) {
                onClickLogIn(WeakReference<ActivityFunctions>(this@apply))
                onClickDismiss?.invoke()
            }
        }
    }
}

/**
 * Set log in button visibility according to login status
 */
suspend fun BottomSheetContentBinding.setNoAccessLoggedInVisibility(
    isLoggedIn: suspend () -> Boolean
) = coroutineScope {
    // The caller suspends until the Main-dispatched block has read the login state and updated the
    // views. coroutineScope also waits for that child coroutine. When the user is logged in, the
    // text, the button and the whole extra row are hidden; otherwise the row is shown.
    suspendCoroutine<Unit> { continuation ->
        launch(Dispatchers.Main) {
            val loggedIn = isLoggedIn()

            tvExtra.isGone = loggedIn
            buttonExtra.isGone = loggedIn
            llExtra.isVisible = !loggedIn
            continuation.resume(Unit)
        }
    }
}

/**
 * Technical error bottom sheet contents
 */
fun BottomSheetContentBinding.setTechnicalErrorContentWithRetry(
    errorDescriptionStringResId: Int,
    onClickTryAgain: suspend () -> Unit
) {
    // Passes a no-op dismiss, so the sheet stays open while the retry runs.
    setTechnicalErrorContent(
        errorDescriptionStringResId,
        {},
        onClickTryAgain
    )
}

/**
 * Technical error bottom sheet contents
 */
fun BottomSheetContentBinding.setTechnicalErrorContent(
    errorDescriptionStringResId: Int,
    onClickDismiss: () -> Unit,
    onClickTryAgain: suspend () -> Unit
) {
    setTitle(R.string.bottom_sheet_dialog_fragment_technical_error_title)
    setDescription(errorDescriptionStringResId)
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_technical_error_call_to_action
    ) {
        // The retry is launched detached on Main, and dismiss follows immediately without waiting
        // for it.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            onClickTryAgain()
        }
        onClickDismiss()
    }
}

/**
 * Missing internet connection bottom sheet contents
 */
fun BottomSheetContentBinding.setMissingInternetConnectionContent(
    onClickTryAgain: suspend () -> Unit
) {
    // This builder takes no dismiss callback, so the button only launches the retry and the sheet
    // stays as it is.
    setTitle(R.string.bottom_sheet_dialog_fragment_missing_internet_connection_title)
    setDescription(R.string.bottom_sheet_dialog_fragment_missing_internet_connection_gift_description)
    setCallToActionButton(
        R.string.bottom_sheet_dialog_fragment_missing_internet_connection_call_to_action
    ) {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            onClickTryAgain()
        }
    }
}

/**
 * Gift limit bottom sheet contents
 */
fun BottomSheetContentBinding.setGiftLimitContent(
    giftLimitCount: Int
) {
    // The limit reaches the format as text, e.g. 3 becomes "3". This sheet sets no buttons.
    setTitle(R.string.bottom_sheet_dialog_fragment_article_gift_limit_title)
    setDescriptionWithArgument(
        R.string.bottom_sheet_dialog_fragment_article_gift_limit_description,
        giftLimitCount.toString()
    )
}

/**
 * on click reading list clear
 */
fun clearReadingList(
    fragmentManager: FragmentManager,
    view: View,
    onClickDismiss: () -> Unit,
) {
    // Runs in a new scope on Main that is not bound to the view or the fragment. The repository
    // holder is built from the application context on every call.
    CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
        val repository = ReadingListRepositoryHolder(view.context.applicationContext).repository

        when (repository.clearReadingList()) {
            ToggleResult.CLEARED -> {
                // After a successful clear, the list is synced using the offline-with-fallback
                // strategy.
                repository.syncReadingList(0, LoadStrategy.OFFLINE_WITH_FALLBACK)
            }
            // Shows a no-access sheet whose initializer only adjusts the extra row. The row is
            // hidden when the list view model reports gift access. A missing activity or view
            // model counts as no access, so the login row stays shown.
            ToggleResult.UNAUTHORIZED -> {
                // show no access bottom sheet
                JPBottomSheetDialogFragment().also { modalBottomSheet ->
                    modalBottomSheet.setDefaultContentInitializer {
                        it.setNoAccessLoggedInVisibility {
                            val articleListViewModel =
                                modalBottomSheet.getArticleListActivity()
                                    ?.articleListViewModelRef?.get()
                            articleListViewModel?.hasGiftAccess() == true
                        }
                    }
                }.showNow(
                    fragmentManager,
                    null
                )
            }
            // Retry calls clearReadingList again with the same arguments, so each new failure can
            // open another sheet.
            ToggleResult.MISSING_INTERNET_CONNECTION -> {
                // show missing internet connection bottom sheet
                JPBottomSheetDialogFragment().also { modalBottomSheet ->
                    modalBottomSheet.setDefaultContentInitializer {
                        it.setMissingInternetConnectionResources(
                            ReadingListAction.CLEAR,
                            onClickDismiss
                        ) {
                            clearReadingList(fragmentManager, view, onClickDismiss)
                        }
                    }
                }.showNow(
                    fragmentManager,
                    null
                )
            }
            else -> {
                // show technical error bottom sheet
                JPBottomSheetDialogFragment().also { modalBottomSheet ->
                    modalBottomSheet.setDefaultContentInitializer {
                        // Any result other than the three named above lands here and is shown as a
                        // technical error.
                        it.setTechnicalErrorResources(
                            ReadingListAction.CLEAR,
                            onClickDismiss
                        ) {
                            clearReadingList(fragmentManager, view, onClickDismiss)
                        }
                    }
                }.showNow(
                    fragmentManager,
                    null
                )
            }
        }

        // Runs after every branch. In the error branches this is after showNow has already added
        // the new sheet synchronously, so the caller's dismiss follows the new sheet's appearance.
        onClickDismiss()
    }
}
