/*
 * Holds one deserialized front-page article and derives what a list row needs: a background
 * colour, a kicker-prefixed coloured title, clock and relative times, a locked-state visibility
 * and whether the link opens outside the app. Every date-derived property reads the private
 * dateTime getter, which parses availableDate again on each access and returns null after logging
 * to Crashlytics when parsing fails. The two mutable fields sit outside the constructor and are
 * read alongside the parsed data.
 */
package dk.jp.android.entities.frapi.frontpage.article

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.format.DateUtils
import android.text.style.ForegroundColorSpan
import activityutils.nullIfBlank
import activityutils.parseColorOrNull
import activityutils.toRelativeString
import activityutils.toVisibility
import androidx.core.content.res.ResourcesCompat
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import config.AppConfig
import dk.jp.android.app.JpApplication
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.common.JPLog
import kotlinx.serialization.Serializable
import no.energiwatch.R
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Date
import java.util.Locale

@Serializable
data class FRAPIArticle(
    val authors: List<String>?,
    val availableDate: String?,
    val expiresDate: String?,
    val id: Int?,
    val image: Image?,
    val kicker: String?,
    val link: String?,
    val markers: Markers?,
    val nativeAppDesign: NativeAppDesign?,
    val relatedArticles: List<RelatedArticle>?,
    val teaser: String?,
    val title: String?
) : ArticleListContent() {

    var overrideBackgroundColor: Int? = null
    /**
     * Precedence is the explicit override, then a parsable nativeAppDesign background colour, then
     * the theme's colorPrimaryDark resource, so an unparsable design string falls through to the
     * resource.
     */
    val backgroundColor: Int
        get() = overrideBackgroundColor
            ?: nativeAppDesign?.backgroundColor?.parseColorOrNull()
            ?: JpApplication.instance.let { context ->
                ResourcesCompat.getColor(context.resources, R.color.colorPrimaryDark, context.theme)
            }

    var mostReadRanking: Int? = null

    val epoch: Long?
        get() = dateTime?.time

    val relativeDate: String?
        get() = dateTime?.toRelativeString()

    val relativeTime: String?
        get() = dateTime?.let {
            // Relative span at minute resolution against the current clock; any exception is
            // logged and the property yields null rather than failing the row.
            try {
                DateUtils.getRelativeTimeSpanString(
                    it.time,
                    System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS,
                    0
                ).toString()
            } catch (exception: Exception) {
                JPLog.logThrowable(
                    Firebase.crashlytics,
                    "Article",
                    exception,
                    "Error parsing relativeTime using $dateTime for article with id: $id"
                )
                null
            }
        }

    /**
     * Joins the trimmed kicker and title with one space, dropping a blank kicker, then colours
     * each part separately. For example, kicker "Analyse" and title "Olie" give "Analyse Olie", a
     * kicker span of 0 to 7 and a title span of 8 to 12.
     */
    val styledTitle: Spanned
        get() {
            val title = (title?.trim() ?: "")
            val kickerPart = kicker?.trim()?.nullIfBlank()
            val titleWithKicker = if (kickerPart != null) "$kickerPart $title" else title
            return SpannableStringBuilder(titleWithKicker).apply {

                var numPrefixSymbols = 0
                // set kicker color
                if (kickerPart != null) {
                    // kicker part
                    val from = 0
                    numPrefixSymbols = kickerPart.length
                    val to = kickerPart.length
                    nativeAppDesign?.kickerFontColor?.parseColorOrNull()?.let {
                        setSpan(ForegroundColorSpan(it), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    // space symbol
                    numPrefixSymbols++
                }

                // set title color
                val from = numPrefixSymbols
                // The offset already counts the joining space, and the trimmed title length makes
                // the span end exactly at the end of the text.
                val to = numPrefixSymbols + title.length
                nativeAppDesign?.titleFontColor?.parseColorOrNull()?.let {
                    setSpan(ForegroundColorSpan(it), from, to, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

    val time: String?
        get() = dateTime?.let {
            try {
                // A new formatter is built on each read, giving 24-hour time in the device's
                // default locale.
                SimpleDateFormat("HH:mm", Locale.getDefault()).format(it)
            } catch (exception: Exception) {
                JPLog.logThrowable(
                    Firebase.crashlytics,
                    "Article",
                    exception,
                    "Error parsing time using $dateTime for article with id: $id"
                )
                null
            }
        }

    /**
     * Requires an ISO offset timestamp. A null availableDate also throws inside parse and is
     * caught, so each access to an article without a date logs again.
     */
    private val dateTime: Date?
        get() = try {
            ZonedDateTime.parse(availableDate, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
                .toInstant()
                .let { Date.from(it) }
        } catch (exception: Exception) {
            JPLog.logThrowable(
                Firebase.crashlytics,
                "FRAPIArticle",
                exception,
                "Error parsing dateTime $availableDate for article with id: $id")
            null
        }


    /**
     * Shown only when the article is marked for subscribers and the app config enables locked
     * markers in lists.
     */
    fun lockedArticleVisibilityOnLists() =
        (markers?.forSubscribers == true && AppConfig.show_article_locked_state_in_article_lists).toVisibility()

    /** Returns true if the article link should be opened externally */
    fun openExternally(): Boolean {
        val browseableInternally = isSupportedTopLevelDomain()
        return !browseableInternally
    }

    /**
     * True when the link has no top private domain, or when the desktoplink_host lookup gives null
     * (null is not false) or equals that domain. The only false case is a different domain, which
     * makes openExternally true.
     */
    private fun isSupportedTopLevelDomain(): Boolean {
        val host = linkTopLevelDomain
        return host == null ||
                JpApplication.instance.getString(R.string.desktoplink_host).nullIfBlank()
                    ?.let { it == host } != false
    }

    private val linkTopLevelDomain: String?
        get() = link?.let { it.toHttpUrlOrNull()?.topPrivateDomain() }

    private fun isLiveStreamingVideoArticle() = markers?.stream == true
}
