/*
 * Builds the styled publication line for article views and adds small helpers for views, web views
 * and bottom sheets. formatPublicationInfo trims its inputs, drops blank ones, then chains
 * appendStyledText calls in a fixed order: date, locked indicator, update info. Each piece gets
 * its own TextAppearanceSpan, and a delimiter is added only when text already precedes it. The
 * remaining helpers stand alone and share no state.
 */
package activityutils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.StyleRes
import app.databinding.BottomSheetContentBinding
import config.AppConfig
import no.energiwatch.R

/**
 * Returns null only when date, lock indicator and update info are all absent. For example, a blank
 * date with a locked article and update "Edited" gives "indicator + delimiter + Edited", with no
 * leading delimiter.
 */
fun View.formatPublicationInfo(
    timestamp: String?,
    updatedInfo: String?,
    isLocked: Boolean
): Spanned? {
    val publicationDate = timestamp?.trim()?.nullIfBlank()
    // The indicator appears only when the article is locked and the app config also enables
    // showing that state.
    val lockedArticleIndicatorText = if (isLocked && AppConfig.showArticleLockedState) {
        resources.getString(R.string.locked_article_indicator_text)
    } else null

    val updateInfo = updatedInfo?.trim()?.nullIfBlank()
    val publicationInformationDelimiter =
        resources.getString(R.string.publication_information_delimiter)
    return when {
        updateInfo != null || publicationDate != null || lockedArticleIndicatorText != null -> {
            // A null receiver makes appendStyledText start a new builder; a missing date gives an
            // empty one, so the isNotEmpty checks below skip the delimiter.
            null.appendStyledText(this, publicationDate ?: "", R.style.Timestamp).let { builder ->
                if (lockedArticleIndicatorText != null) {
                    (if (builder.isNotEmpty()) builder.appendStyledText(this, publicationInformationDelimiter,
                        R.style.TimestampUpdateInfoDelimiter) else builder)
                        .appendStyledText(this, lockedArticleIndicatorText,
                            R.style.PublicationLockedArticleStyle)
                } else builder
            }.let { spannableBuilder ->
                if (updateInfo != null) {
                    (if (spannableBuilder.isNotEmpty()) {
                        // The delimiter is added only after earlier text, so the update info never
                        // starts with a separator.
                        spannableBuilder.appendStyledText(this, publicationInformationDelimiter,
                            R.style.TimestampUpdateInfoDelimiter)
                    } else spannableBuilder)
                        .appendStyledText(this, updateInfo, R.style.UpdateInfo)
                } else {
                    spannableBuilder
                }
            }

        } else -> null
    }

}

// Appends the styled text to the builder, or returns the styled text alone when there is no builder
private fun SpannableStringBuilder?.appendStyledText(
    view: View,
    text: String,
    @StyleRes styleResId: Int
): SpannableStringBuilder {
    // The span covers the whole piece, and appending a Spanned keeps its spans, so each part keeps
    // its own style inside the shared builder.
    val styledText = SpannableStringBuilder(text).apply {
        val styledSpan = TextAppearanceSpan(view.context, styleResId)
        setSpan(styledSpan, 0, this.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    // SpannableStringBuilder.append returns the same builder, so the whole chain mutates and
    // returns one instance.
    return this?.append(styledText) ?: styledText
}

val View.coroutineScope
    get() = context.coroutineScope

/**
 * Does nothing when the view has no parent or the parent is not a ViewGroup.
 */
fun View.removeFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

fun WebView.resumeArticleView() {
    onResume()
}

fun BottomSheetContentBinding.showNoConnection() {
    setTitle(R.string.bottom_sheet_dialog_fragment_missing_internet_connection_title)
    setMissingInternetConnectionUniversalDescription()
}

fun BottomSheetContentBinding.showTechnicalError() {
    setTitle(R.string.bottom_sheet_dialog_fragment_technical_error_title)
    setTechnicalErrorUniversalDescription()
}
