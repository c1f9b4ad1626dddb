/*
 * Binds a share-and-gift row for an article block. The bound article is kept in a field that the
 * gift click reads later. Share clicks start a plain-text ACTION_SEND intent built at bind time.
 * If starting it throws, the error is logged to Crashlytics and a technical-error sheet offers a
 * retry. Gift clicks run on the application scope, switch to the main dispatcher and show a bottom
 * sheet with gift content for the stored article. The gift views are visible only when the config
 * flag is on, the article is locked and it does not need light access.
 */
package app.article.holders

import activityutils.activityOrNull
import activityutils.setTechnicalErrorContent
import activityutils.toVisibility
import android.content.Intent
import android.view.View
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentActivity
import quasatix.ArticleBlock
import quasatix.ArticleContentItem
import app.databinding.ShareGiftItemBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import config.AppConfig
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.android.utils.JPBottomSheetDialogFragment
import dk.jp.common.JPLog
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R

class ArticleContentShareGiftHolder(view: View) : ArticleContentHolder(view) {
  private val binding = ShareGiftItemBinding.bind(itemView)
  /**
   * Holds the last successfully bound article; an early return in bind leaves the previous value
   * in place.
   */
  private var article: Article? = null

  override fun bind(content: ArticleContentItem) {
    // Non-ArticleBlock content, or a block without an article, leaves the previous views and
    // listeners untouched.
    val articleBlock = content as? ArticleBlock ?: return
    val article = articleBlock.article ?: return

    this.article = article

    // All three conditions must hold, and a null locked value counts as false; e.g. flag on,
    // locked true and light access false shows the gift views.
    val isGiftCallToActionEnabled =
      AppConfig.showArticleContentGiftIfArticleSupportsIt && article.locked == true && article.articleIsNeedingLightAccess.not()

    // The intent is built once per bind and captured by the click listener, so a click shares the
    // title and URL as they were at bind time.
    val shareIntent =
      Intent(Intent.ACTION_SEND)
        .apply {
          type = "text/plain"
          putExtra(Intent.EXTRA_SUBJECT, article.titles?.default?.let { it.trim() })
          putExtra(Intent.EXTRA_TEXT, article.desktopUrl)
        }

    binding.shareButton.setOnClickListener { clickArea ->
      JpApplication.applicationScope.launch { shareArticleFromView(clickArea, shareIntent) }
    }
    binding.bindGiftViews(isGiftCallToActionEnabled)
  }

  private fun ShareGiftItemBinding.bindGiftViews(isEnabled: Boolean) {
    val gifArticleTestListener = View.OnClickListener { view ->
      JpApplication.applicationScope.launch { view.openGiftBottomSheetDialogFragment(isEnabled) }
    }

    giftButton.setOnClickListener(gifArticleTestListener)
    giftTitle.visibility = isEnabled.toVisibility()
    giftButton.visibility = isEnabled.toVisibility()
    giftDescription.visibility = isEnabled.toVisibility()
    giftLabel.visibility = isEnabled.toVisibility()
  }

  /**
   * Each path resumes the continuation exactly once: early when no activity or article is found,
   * otherwise after showNow returns, or straight away when shouldBeVisible is false.
   */
  private suspend fun View.openGiftBottomSheetDialogFragment(shouldBeVisible: Boolean) {
    coroutineScope {
      // Suspends until the gift sheet has been handled on the main thread.
      suspendCancellableCoroutine<Unit> { cont ->
        launch(Dispatchers.Main) {
          if (shouldBeVisible) {
            val activity: FragmentActivity = context.activityOrNull ?: return@launch cont.resume(Unit)
            val article = this@ArticleContentShareGiftHolder.article ?: return@launch cont.resume(Unit)
            JPBottomSheetDialogFragment()
                .apply {
                  setRootInitializer { setupAsyncGiftContentWithFallback(it, article) }
                }
                .showNow(activity.supportFragmentManager, null)
          }
          cont.resume(Unit)
        }

        // Only a non-null cancellation cause is logged.
        cont.invokeOnCancellation { it?.let { JPLog.logThrowable(Firebase.crashlytics, "ArticleContentShareGiftHolder", it) } }
      }
    }
  }

  private fun shareArticleFromView(view: View, shareIntent: Intent) {
    // When activityOrNull yields null, the click does nothing.
    val activity: ArticleListActivity? = view.context.activityOrNull
    activity?.let {
      try {
        it.startActivity(shareIntent)
      } catch (tr: Exception) {
        JPLog.logThrowable(Firebase.crashlytics, "ArticleContentShareGiftHolder", tr)
        // The retry calls this method again, so each repeated failure logs again and opens another
        // error sheet.
        it.showTechnicalErrorSheet(R.string.bottom_sheet_dialog_fragment_technical_error_share_description) {
          shareArticleFromView(view, shareIntent)
        }
      }
    }
  }

  private fun ArticleListActivity.showTechnicalErrorSheet(
    @StringRes descriptionResource: Int,
    tryAgain: suspend () -> Unit
  ) {
    val dialogFragment = JPBottomSheetDialogFragment()
    dialogFragment.setDefaultContentInitializer {
      // The first action dismisses this sheet and the second runs the suspending retry.
      it.setTechnicalErrorContent(descriptionResource, { dialogFragment.dismiss() }, { tryAgain() })
    }
    dialogFragment.showNow(supportFragmentManager, null)
  }
}
