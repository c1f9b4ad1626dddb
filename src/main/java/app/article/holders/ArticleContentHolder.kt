/*
 * Base for article rows: subclasses bind one content item, and link taps in their text reach
 * handleUri through createMovementMethod. handleUri dispatches on the link's scheme: web links
 * resolve to an article id and open in-app, or open externally when no id resolves, while
 * "2022091" links have their id extracted directly. articleId, set by the caller, lets openArticle
 * tell a link back to the current article from one to another article.
 */
package app.article.holders

import activityutils.LinkClickMovementMethod
import activityutils.extractArticleId
import activityutils.activityOrNull
import activityutils.onNextLayout
import activityutils.openArticle
import activityutils.openUrlIfOnline
import activityutils.resolveArticleId
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TextViewHolderBinding
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import consentstate.ConsentStateProvider
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import no.energiwatch.R
import java.util.Locale

@Suppress("LeakingThis")
abstract class ArticleContentHolder(view: View) : RecyclerView.ViewHolder(view) {
  init {
    // When enabled, a debug overlay is added after the next layout.
    if (ConsentStateProvider.isConsentEnabled()) {
      view.onNextLayout {
        addDebugOverlay()
      }
    }
  }

  /**
   * openArticle compares resolved ids with this; while it is null, any resolved web link opens
   * in-app.
   */
  var articleId: String? = null

  /**
   * Whether the row may expand; holders set it back to false when bound.
   */
  private var expandable = false

  fun setExpandable(expandable: Boolean) {
    this.expandable = expandable
  }


  abstract fun bind(content: quasatix.ArticleContentItem)
  
  /**
   * Returns false when itemView is not a ViewGroup. The overlay is measured and laid out by hand
   * at the row's size, since the parent's layout pass does not size overlay views; this is why the
   * init block waits for the next layout.
   */
  fun addDebugOverlay(): Boolean {
    val itemViewAsGroup = itemView as? ViewGroup
      ?: return false
    val overlay = LayoutInflater.from(itemViewAsGroup.context)
      .inflate(R.layout.article_content_debug_overlay, itemViewAsGroup, false)
    overlay.setRandomBackgroundColor(50)
    val binding = TextViewHolderBinding.bind(overlay)
    binding.tvViewHolder.text = this::class.java.simpleName
    overlay.measure(
      View.MeasureSpec.makeMeasureSpec(itemViewAsGroup.width, View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(itemViewAsGroup.height, View.MeasureSpec.EXACTLY)
    )
    overlay.layout(0, 0, itemViewAsGroup.width, itemViewAsGroup.height)
    itemViewAsGroup.getOverlay()?.add(overlay)
    return true
  }

  open fun unbind() { }

  fun createMovementMethod() = LinkClickMovementMethod.install(textViews = arrayOf(), clickListener = ::handleUri)

  fun getArticleListActivity(): ArticleListActivity? = itemView.context.activityOrNull


  /**
   * Returns whether the click was consumed; a string that Uri.parse rejects is logged and left
   * unhandled.
   */
  private fun handleUri(uri: String?): Boolean {
    if (uri == null) {
      return false
    }
    val uriAsUri = try {
      Uri.parse(uri)
    } catch (ex: Exception) {
      JPLog.logError(TextContentHolder.TAG, "Bad uri: $uri")
      return false
    }
    return when (uriAsUri.scheme?.lowercase(Locale.ROOT)) {
      "file" -> {
        // File links are only logged and reported as handled, so nothing opens.
        Firebase.crashlytics.log("W/ArticleContentHolder handleUri: articleId: $articleId uri: $uriAsUri")
        true
      }
      "http", "https" -> {
        handleResolvedUri(uriAsUri)
      }
      "2022091" -> {
        handleInternalUri(uriAsUri)
      }
      null -> {
        handleResolvedUri(Uri.parse("http://$uriAsUri"))
      }
      else -> {
        false
      }
    }
  }

  /**
   * Reports the click as handled whether or not a page actually opens.
   */
  fun openExternal(uri: String): Boolean {
    itemView.context.openUrlIfOnline(uri)
    return true
  }


  /**
   * With no extractable id the link stays unhandled and nothing opens.
   */
  fun handleInternalUri(uri: Uri): Boolean {
    val uriAsString = uri.toString()
    return uriAsString.extractArticleId()?.let { articleId ->
      openArticle(articleId)
    } ?: false
  }

  fun handleResolvedUri(uri: Uri): Boolean {
    val uriAsString = uri.toString()
    return uriAsString.resolveArticleId(true, itemView.context.applicationContext)?.let { articleId ->
      openArticle(articleId, uriAsString)
    } ?: openExternal(uriAsString)
  }

  fun openArticle(articleId: String, uri: String? = null): Boolean {
    JPLog.logDebug(TextContentHolder.TAG, "openArticle articleId: $articleId")
    // Internal links (no uri) always open in-app; a web link that resolves to the current article
    // opens its uri externally instead.
    if (uri == null || articleId != this.articleId) {
      itemView.context.openArticle(articleId)
    } else {
      openExternal(uri)
    }
    return true
  }

}
