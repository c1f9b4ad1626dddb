/*
 * Shows a TextBlock's text as spanned text with clickable links. bind trims the text, skips it
 * when blank, converts it with ArticleContentHtmlParser and routes link taps to the base class's
 * handleUri. A long-click handler swallows long presses on whitespace-only selections.
 */
package app.article.holders

import activityutils.clearSelection
import activityutils.nullIfBlank
import android.view.View
import app.databinding.TextContentBinding
import app.media.text.ArticleContentHtmlParser
import articleContent.FeatureFlags
import quasatix.ArticleContentItem
import quasatix.TextBlock
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import java.lang.ref.WeakReference

class TextContentHolder(view: View) : ArticleContentHolder(view) {
  private val binding = TextContentBinding.bind(itemView)

  private val linkifier = ArticleContentHtmlParser()

  /**
   * Returns true, consuming the long click, only when a selection exists and is all whitespace:
   * selecting "  " consumes it, selecting "word" does not. Errors reading the selection are logged
   * and count as not consumed.
   */
  private fun onSelectionLongClick(view: View): Boolean {
    val textView = binding.tvText
    return try {
      if (textView.hasSelection()) {
        val selectionStart = textView.selectionStart
        val selectionEnd = textView.selectionEnd
        val selectedString = textView.text.subSequence(selectionStart, selectionEnd)
        selectedString.isBlank()
      } else {
        false
      }
    } catch (ex: Exception) {
      JPLog.logThrowable(Firebase.crashlytics, TAG, ex)
      false
    }
  }

  override fun bind(content: ArticleContentItem) {
    val text = (content as TextBlock).textContent.trim().nullIfBlank()
    if (text != null) {
      binding.tvText.setTextIsSelectable(FeatureFlags.textSelectable.get())
      binding.tvText.text = text
      // The parser gets the view only through a weak reference.
      val linkifiedSpannableText = linkifier.toSpannedText(text, WeakReference(binding.tvText))
      binding.tvText.text = linkifiedSpannableText
      binding.tvText.movementMethod = createMovementMethod()
      binding.tvText.setOnLongClickListener { view -> onSelectionLongClick(view) }
    }
  }

  override fun unbind() {
    binding.tvText.clearSelection()
  }

  companion object {
    val TAG: String = TextContentHolder::class.java.simpleName
  }
}
