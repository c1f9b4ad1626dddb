/*
 * Connects the share dialog's clipboard, SMS, Messenger and email buttons to one flow that gets a
 * gift link for an article and passes it to a sender for that channel. It also bolds part of the
 * dialog's description text. A click launches on the application scope, and
 * useExistingUrlOrAskForNewToken then works in the hosting activity's lifecycle scope. It uses an
 * already known URL first, refuses when the gift limit was reached at the start, and otherwise
 * asks the article list view model through requestGiftedContent. Errors go to the caller's local
 * or backend callbacks, and a successful send calls dismiss.
 */
package activityutils

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import androidx.lifecycle.lifecycleScope
import app.databinding.ShareDialogBinding
import app.model.AuthResult2
import app.model.ShareChannel
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.bff.gift.GiftedContentCreated
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

// Suspends until the view model has created the gifted content; reports FAILED when no view model is reachable.
private suspend fun View.requestGiftedContent(articleId: Int): Pair<AuthResult2?, GiftedContentCreated?> =
    coroutineScope {
        // The inner launch is a child of coroutineScope, so this call returns only after the
        // main-thread job has resumed the continuation with a result.
        suspendCancellableCoroutine { cont ->
            launch(Dispatchers.Main) {
                // The activity and the view model are looked up on the main thread; the view model
                // reference's get() can yield null, which takes the FAILED branch.
                val activity = this@requestGiftedContent.context.activityOrNull
                val viewModel = activity?.articleListViewModelRef?.get()
                if (activity == null || viewModel == null) {
                    cont.resume(Pair(AuthResult2.FAILED, null))
                    return@launch
                }
                cont.resume(viewModel.getGiftedContentCreated(articleId))
            }
            // Runs only if the suspension is cancelled, and logs to Crashlytics only when that
            // cancellation has a cause.
            cont.invokeOnCancellation { cause ->
                if (cause != null) JPLog.logThrowable(
                    Firebase.crashlytics,
                    GIFT_BINDING_TAG,
                    cause
                )
            }
        }
    }

/**
 * Returns at once, because the work runs in the activity's lifecycleScope and ends with that
 * lifecycle. Does nothing when the view has no activity.
 */
private fun View.useExistingUrlOrAskForNewToken(
    initialUrl: HttpUrl?,
    limitReachedInitially: Boolean,
    handleLocalError: (ShareChannel) -> Unit,
    setLoadingVisibility: () -> Unit,
    handleRemoteError: (AuthResult2?) -> Unit,
    article: Article?,
    completion: suspend (HttpUrl, ArticleListActivity) -> Unit
) {
    // Kept because inside launch, this refers to the coroutine scope and not the View.
    val view = this
    context.activityOrNull?.let { activity ->
        activity.lifecycleScope.launch(Dispatchers.Main) {
            // A null article ends the flow with no callback at all, not even the loading
            // indicator.
            val local = article ?: return@launch
            val articleId = local.id

            // The order decides the outcome. With initialUrl set, it wins even if
            // limitReachedInitially is true. With no URL and the limit reached, LIMIT_REACHED is
            // reported and no request is made.
            val giftUrl: HttpUrl? = when {
                initialUrl != null -> initialUrl
                limitReachedInitially -> {
                    handleLocalError.invoke(ShareChannel.LIMIT_REACHED)
                    null
                }
                else -> {
                    // Loading is shown only on the path that makes a request.
                    setLoadingVisibility.invoke()

                    val (authResult2, giftedContentCreated) = view.requestGiftedContent(articleId = articleId)
                    val nativeAppTokenUrl: String? = giftedContentCreated?.nativeAppTokenUrl

                    // Any result other than SUCCESSFUL goes to handleRemoteError. That includes
                    // FAILED from a missing activity or view model, and a null result.
                    when (authResult2) {
                        AuthResult2.SUCCESSFUL -> when (giftedContentCreated) {
                            null -> {
                                // SUCCESSFUL with no payload is inconsistent. It is logged with a
                                // stack trace, and no error callback is invoked on this path.
                                val t: Throwable = java.lang.Exception("\"giftedContentCreated == null\" while \"articleGiftResultEnum == ArticleGiftResultEnum.SUCCESSFUL\"").fillInStackTrace()
                                JPLog.logThrowable(
                                    Firebase.crashlytics,
                                    activity.getSimpleClassName(),
                                    t,
                                    ""
                                )
                                null
                            }
                            else -> when (nativeAppTokenUrl) {
                                // A missing token URL, or one that toHttpUrlOrNull cannot parse,
                                // gives null. Completion is then skipped without any callback.
                                null -> null
                                else -> nativeAppTokenUrl.toHttpUrlOrNull()
                            }
                        }
                        else -> {
                            handleRemoteError.invoke(authResult2)
                            null
                        }
                    }
                }
            }

            // The suspend completion runs in the same main-thread lifecycle coroutine, with the
            // resolved URL and the activity.
            giftUrl?.let { completion.invoke(it, activity) }
        }
    }
}

/**
 * Every button gets the same URL resolution and error callbacks and differs only in the sender. A
 * sender's failure reports its ShareChannel and keeps the dialog open, while success calls
 * dismiss.
 */
fun ShareDialogBinding.setButtonCallToActions(
    article: Article?,
    initialUrl: HttpUrl?,
    limitReachedInitially: Boolean,
    setLoadingVisibility: () -> Unit,
    handleBackendError: (AuthResult2?) -> Unit,
    handleLocalError: (ShareChannel) -> Unit,
    dismiss: () -> Unit
) {
    // it is the clicked View, used to find the activity and the string resources.
    buttonClipBoard.setOnClickListener {
        // The outer coroutine only starts the activity-scoped work, so it finishes right after the
        // launch inside useExistingUrlOrAskForNewToken.
        JpApplication.applicationScope.launch {
            it.useExistingUrlOrAskForNewToken(
                initialUrl = initialUrl,
                limitReachedInitially = limitReachedInitially,
                handleLocalError = handleLocalError,
                setLoadingVisibility = setLoadingVisibility,
                handleRemoteError = handleBackendError,
                article = article
            ) { url, activity ->
                val clipLabel = it.resources.getString(R.string.bottom_sheet_dialog_fragment_article_gift_clip_board_label)

                // On success a confirmation message is shown before dismiss; on failure CLIP_BOARD
                // is reported.
                activity.copyToClipboard(clipLabel, url) { success ->
                    when (success) {
                        true -> {
                            val msg = activity.getString(R.string.bottom_sheet_dialog_fragment_article_gift_button_clip_board_copied)
                            activity.showMessage(msg, true)
                            dismiss.invoke()
                        }
                        else -> handleLocalError.invoke(ShareChannel.CLIP_BOARD)
                    }
                }
            }
        }
    }
    // The SMS body is a string resource with the URL passed in as a format argument.
    buttonSms.setOnClickListener {
        JpApplication.applicationScope.launch {
            it.useExistingUrlOrAskForNewToken(
                initialUrl = initialUrl,
                limitReachedInitially = limitReachedInitially,
                handleLocalError = handleLocalError,
                setLoadingVisibility = setLoadingVisibility,
                handleRemoteError = handleBackendError,
                article = article
            ) { url, activity ->
                val buttonMessage =
                    it.resources.getString(R.string.bottom_sheet_dialog_fragment_article_gift_sms_body, url.toString())
                // Only an explicit false counts as a failure here; any other result dismisses the
                // dialog.
                activity.createSMS(buttonMessage) { success ->
                    when (success) {
                        false -> handleLocalError.invoke(ShareChannel.SMS)
                        else -> dismiss.invoke()
                    }
                }
            }
        }
    }
    // Messenger gets the HttpUrl itself, with no message text built here.
    buttonMessenger.setOnClickListener {
        JpApplication.applicationScope.launch {
            it.useExistingUrlOrAskForNewToken(
                initialUrl = initialUrl,
                limitReachedInitially = limitReachedInitially,
                handleLocalError = handleLocalError,
                setLoadingVisibility = setLoadingVisibility,
                handleRemoteError = handleBackendError,
                article = article
            ) { url, activity ->
                activity.createMessengerMessage(url) { success ->
                    when (success) {
                        // A false result reports MESSENGER, and any other result dismisses the
                        // dialog.
                        false -> handleLocalError.invoke(ShareChannel.MESSENGER)
                        else -> dismiss.invoke()
                    }
                }
            }
        }
    }

    // Email needs two resources: a fixed subject, and a body formatted with the URL.
    buttonEmail.setOnClickListener {
        JpApplication.applicationScope.launch {
            it.useExistingUrlOrAskForNewToken(
                initialUrl = initialUrl,
                limitReachedInitially = limitReachedInitially,
                handleLocalError = handleLocalError,
                setLoadingVisibility = setLoadingVisibility,
                handleRemoteError = handleBackendError,
                article = article
            ) { url, activity ->
                val emailSubject = it.resources.getString(R.string.bottom_sheet_dialog_fragment_article_gift_email_subject)
                // The URL string fills the body template's format argument.
                val articleUrl = it.resources.getString(R.string.bottom_sheet_dialog_fragment_article_gift_email_body, url.toString())

                activity.createEmail(subject = emailSubject, emailText = articleUrl) { success ->
                    when (success) {
                        // A false result reports EMAIL, and any other result dismisses the dialog.
                        false -> handleLocalError.invoke(ShareChannel.EMAIL)
                        else -> dismiss.invoke()
                    }
                }
            }
        }
    }
}

/**
 * Builds the description by nesting one formatted string inside another and bolding the inner
 * part. For example, with 3 remaining and 10 maximum, extras is formatted from 3 and 10, then
 * placed into the outer template together with 10.
 */
fun ShareDialogBinding.setGiftDescription(initialRemainingFreeGifts: Int, maxGifts: Int) {
    val descriptionTextView = tvDescription
    val extras = descriptionTextView
        .resources
        .getString(R.string.bottom_sheet_dialog_fragment_article_gift_description_extra, initialRemainingFreeGifts, maxGifts)

    val wholeString =
        descriptionTextView
            .resources
            .getString(R.string.bottom_sheet_dialog_fragment_article_gift_description, maxGifts, extras)

    // The bold range assumes extras appears word for word in wholeString; indexOf takes its first
    // occurrence.
    val fromIndex = wholeString.indexOf(extras)
    val wantedTextLength = extras.length

    val spannableString =
        SpannableString(wholeString).apply {
            // The span covers exactly the extras substring, and EXCLUSIVE_EXCLUSIVE keeps text
            // inserted at either edge from turning bold.
            setSpan(StyleSpan(Typeface.BOLD), fromIndex, fromIndex + wantedTextLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    descriptionTextView.text = spannableString
}

/**
 * This tag labels the Crashlytics logs written when requestGiftedContent is cancelled with a
 * cause.
 */
private const val GIFT_BINDING_TAG = "BottomSheetDialogContentGiftBinding"
