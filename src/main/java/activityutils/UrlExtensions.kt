/*
 * Extracts numeric article, section and service ids from deep-link and web URLs, and turns strings
 * into URLs, colors or null. Every extractor goes through extractFirstGroup, which keeps the first
 * capture group only if it parses as an Int. resolveArticleId and extractRedirectArticleId read
 * the firebase_cloud_messages_topic string: the URL host must contain that topic, and the topic
 * picks which id pattern applies.
 */
package activityutils

import android.content.Context
import android.graphics.Color
import android.net.Uri
import dk.jp.android.app.JpApplication
import no.energiwatch.R
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * A string that is already an Int comes back unchanged, so "12345" gives "12345"; otherwise the
 * articles deep-link pattern is tried.
 */
fun String.extractLegacyArticleId(): String? =
    takeIf { it.toIntOrNull() != null }
        ?: extractFirstGroup(Regex("2022091://articles/(\\d{5,15})", RegexOption.IGNORE_CASE))

fun String.extractTemplateSectionId(): String? =
    extractFirstGroup(Regex("/template/section/(\\d{3,15})", RegexOption.IGNORE_CASE))

fun String.extractContentArticleId(): String? =
    takeIf { it.toIntOrNull() != null }
        ?: extractFirstGroup(Regex("/content/article/(\\d{5,15})", RegexOption.IGNORE_CASE))

fun String.extractContentServiceId(): String? =
    takeIf { it.toIntOrNull() != null }
        ?: extractFirstGroup(Regex("/content/service/(\\d{5,15})", RegexOption.IGNORE_CASE))

/**
 * A null value never matches, because equals(null) is false.
 */
fun Array<out String>.containsIgnoreCase(value: String?): Boolean = any { it.equals(value, ignoreCase = true) }

fun String.resolveArticleId(
    includeRedirectUrl: Boolean,
    context: Context = JpApplication.appContext
): String? {
    // When requested, a redirect-style id wins over the patterns below.
    if (includeRedirectUrl) {
        extractRedirectArticleId()?.let {
            return it
        }
    }

    val messageTopic = context.getString(R.string.firebase_cloud_messages_topic)
    if (!hostMatchesTopic(messageTopic)) return null

    // For TOPIC_NEWSPAPER and TOPIC_BUSINESS the id follows "ECE"; for other topics it comes
    // before ".ece", so ".../12345678.ece" gives "12345678".
    val binaryPattern =
        if (messageTopic == TOPIC_NEWSPAPER || messageTopic == TOPIC_BUSINESS) Regex("ECE(\\d{5,15})", RegexOption.IGNORE_CASE)
        else Regex("(\\d{5,15}).ece", RegexOption.IGNORE_CASE)
    // The fallback needs "article" plus one non-word character before the digits, and any URL that
    // matches the .ece/BINARY form gives null even when an id was found.
    return (extractFirstGroup(binaryPattern)
        ?: extractFirstGroup(Regex("article\\W(\\d{5,15})", RegexOption.IGNORE_CASE)))
        ?.takeUnless { isBinaryEceUrl() }
}

fun String.extractArticleId(): String? =
    extractContentArticleId()
        ?: extractArticleUnderscoreId()
        ?: extractLegacyArticleId()

fun String.extractServiceUrlId(): String? =
    extractContentServiceId() ?: extractServiceUnderscoreId()

fun String.isBinaryEceUrl(): Boolean =
    Regex("(\\d{5,15}).ece/BINARY", RegexOption.IGNORE_CASE).containsMatchIn(this)

fun String.asHttpsUrlStringOrNull(): String? =
    nullIfBlank()
        ?.toHttpUrlOrNull()
        ?.let { url ->
            HttpUrl.Builder()
                .scheme("https")
                .host(url.host)
                .encodedPath(url.encodedPath)
                .build()
                .toString()
        }

fun String.hostMatchesTopic(messageTopic: String): Boolean =
    try {
        // This is a substring test, so the topic may appear anywhere in the host; a string with no
        // host, or one that fails to parse, gives false.
        Uri.parse(this).host?.contains(messageTopic) ?: false
    } catch (e: Exception) {
        false
    }

fun String.extractSectionOrTemplateId(): String? =
    extractTemplateSectionId() ?: extractSectionId()

private fun String.extractFirstGroup(regex: Regex): String? =
    regex.find(this)?.groupValues?.get(1)?.takeIf { it.toIntOrNull() != null }

private const val TOPIC_NEWSPAPER = "jyllands-posten"
private const val TOPIC_BUSINESS = "finans"

/**
 * Topics other than the two constants use the eceRedirect articleId query pattern.
 */
fun String.extractRedirectArticleId(context: Context = JpApplication.appContext): String? {
    val messageTopic = context.getString(R.string.firebase_cloud_messages_topic)
    if (!hostMatchesTopic(messageTopic)) return null

    return extractFirstGroup(
        when (messageTopic) {
            TOPIC_NEWSPAPER -> Regex("newspaper-site.example/d\\?id=(\\d{5,15})", RegexOption.IGNORE_CASE)
            TOPIC_BUSINESS -> Regex("business-site.example/s/(\\d{5,15})", RegexOption.IGNORE_CASE)
            else -> Regex("/eceRedirect\\?articleId=(\\d{5,15})", RegexOption.IGNORE_CASE)
        }
    )
}

private fun String.extractArticleUnderscoreId(): String? =
    extractFirstGroup(Regex("article_(\\d{5,15})", RegexOption.IGNORE_CASE))

private fun String.extractSectionId(): String? =
    extractFirstGroup(Regex("section_(\\d{3,15})", RegexOption.IGNORE_CASE))

private fun String.extractServiceUnderscoreId(): String? =
    extractFirstGroup(Regex("service_(\\d{5,15})", RegexOption.IGNORE_CASE))

fun String.parseColorOrNull(): Int? =
    try {
        // Expects hex digits without '#', so "FF0000" gives opaque red; any input Color rejects
        // gives null.
        Color.parseColor("#$this")
    } catch (e: Exception) {
        null
    }

/**
 * The scheme is kept as given; only strings OkHttp accepts as http or https URLs produce a Uri.
 */
fun String.toHttpsUri(): Uri? =
    nullIfBlank()
        ?.toHttpUrlOrNull()
        ?.toString()
        ?.parseUriOrNull()

fun String.parseUriOrNull(): Uri? =
    try {
        Uri.parse(this)
    } catch (e: Exception) {
        null
    }

/**
 * Falls back to the topic-independent extractors when the host does not match the topic or no
 * topic pattern fits.
 */
fun String.resolveArticleIdOrFallback(includeRedirectUrl: Boolean): String? =
    resolveArticleId(includeRedirectUrl) ?: extractArticleId()

fun String.nullIfBlank(): String? = if (isBlank()) null else this
