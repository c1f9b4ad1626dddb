/*
 * Models one content-API article as a mutable data class that can be stored in Firestore,
 * serialized with kotlinx.serialization or Java serialization, and passed between Android
 * components as a Parcelable. Derived properties and methods turn the raw fields into values for
 * lists and display: the publish time as clock text or relative text, a section name, a
 * cross-published check, a lock visibility value and a light-access flag. One helper parses
 * timestamps on demand, logs failures to Crashlytics and returns null, so the time getters return
 * null instead of throwing. writeToParcel and Creator.createFromParcel share one field order and
 * encoding, so a change to either must be made in both.
 */
package dk.jp.android.entities.capi.article

import android.os.Parcel
import android.os.Parcelable
import android.text.format.DateUtils
import activityutils.asHttpsUrlStringOrNull
import activityutils.toRelativeString
import activityutils.toVisibility
import app.network.bff.IdentifiedItem
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.Exclude
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.ktx.Firebase
import config.AppConfig
import dk.jp.android.app.JpApplication
import dk.jp.android.entities.WhenSavedFromBFFInterface
import dk.jp.android.features.articleList.ArticleListContent
import dk.jp.common.JPLog
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.serialization.Transient
import no.energiwatch.R

@kotlinx.serialization.Serializable
@IgnoreExtraProperties
data class Article(
    @get:Exclude override var id: Int = 0,
    @Transient @get:Exclude override var idString: String = "",
    var updateInfo: String? = null,
    var metadata: ArticleMetadata? = null,
    var quoteBoxes: List<QuoteBoxesItem>? = null,
    var video: Video? = null,
    var maerke: String? = null,
    var alternativeByline: String? = null,
    var publishData: PublishData? = null,
    var bodyText: String? = "",
    var factsBoxes: List<FactsBoxsItem>? = null,
    var toolBoxes: List<ToolBox>? = null,
    var homeSectionId: Int? = 0,
    var teasers: Teasers? = null,
    var locked: Boolean? = false,
    var breakingNews: Boolean? = false,
    var homeSectionName: String? = "",
    var desktopUrl: String? = "",
    var titles: Titles? = null,
    var homeSectionPathIds: String? = "",
    var topImages: List<TopImagesItem>? = null,
    var partner: Partner? = null,
    var inlineImages: List<InlineImageItem>? = null,
    var reviewBoxes: List<ReviewBoxItem>? = null,
    var relatedArticles: List<ArticleLight>? = null,
    var publishedDate: String? = "",
    var lastModified: String? = ""
) : ArticleListContent(), WhenSavedFromBFFInterface, Serializable, IdentifiedItem, Parcelable {

    /**
     * Declared in the body rather than the constructor, so it takes no part in the data class
     * equals, hashCode or copy. writeToParcel does not write it, so an article rebuilt by Creator
     * has it null.
     */
    override var whenSavedFromBFF: Long? = null

    /**
     * True for the configured topic "example-newspaper" when the article's section path contains section 4206.
     */
    val articleIsNeedingLightAccess: Boolean
        get() {
            // The resource string is read again on every access. For a path such as "12_4206_7",
            // the split gives ["12", "4206", "7"] and the check is true, but "12_42060" is false
            // because elements must match exactly. A null path gives null, which is not true.
            if ((JpApplication.instance.getString(R.string.firebase_cloud_messages_topic)
                    == "example-newspaper")
                && (homeSectionPathIds?.split('_')?.contains("4206") == true)
            ) {
                return true
            }
            return false
        }

    /**
     * Computed on every access, so each time getter parses publishedTime again. It is null when
     * publishData or publishedTime is null, or when parsing fails.
     */
    private val dateTime: Date?
        get() {
            return publishData?.publishedTime?.let { time ->
                capiTimeToDateTime(time)
            }
        }

    // True unless both timestamps parse and the new one is not after the stored one.
    fun hasArticleBeenUpdated(newLastModified: String?): Boolean {
        // If the stored value is null or fails to parse, the chain is null and the result is true.
        // A null newLastModified skips parsing and gives null, which is also true. Two equal
        // parsed times give after() == false, so the result is false.
        val this_lastModified = this.lastModified?.let { capiTimeToDateTime(it) }
        return this_lastModified?.let {
            val passedLastModified = newLastModified?.let { capiTimeToDateTime(it) }
            passedLastModified?.after(this_lastModified)
        } != false
    }

    private fun capiTimeToDateTime(capiTime: String?): Date? {
        return try {
            // A new formatter is built on each call, so no formatter state is shared between
            // calls. Z expects an offset such as +0100. A null input becomes "", which fails to
            // parse, so the failure is logged and null is returned.
            SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).parse(capiTime ?: "")
        } catch (exception: Exception) {
            JPLog.logThrowable(
                Firebase.crashlytics, "Article", exception,
                "Error parsing capiTimeToDateTime $capiTime for article with id: $id"
            )
            null
        }
    }

    fun getTime(): String? {
        return dateTime?.let { capiTime ->
            try {
                // Formats in the default time zone on a 24-hour clock: a time of 14:05 local gives
                // "14:05".
                val dateFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
                dateFormat.format(capiTime)
            } catch (exception: Exception) {
                JPLog.logThrowable(
                    Firebase.crashlytics, "Article", exception,
                    "Error parsing time using $dateTime for article with id: $id"
                )
                null
            }
        }
    }

    fun getRelativeTime(): String? {
        return dateTime?.let { capiTime ->
            try {
                // Minute resolution with no flags: a time 5 minutes in the past gives text like "5
                // minutes ago" in the device language, and times under a minute old are shown as
                // "0 minutes ago" or the locale's equivalent.
                DateUtils.getRelativeTimeSpanString(
                    capiTime.time, System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS, 0
                ).toString()
            } catch (exception: Exception) {
                JPLog.logThrowable(
                    Firebase.crashlytics, "Article", exception,
                    "Error parsing relativeTime using $dateTime for article with id: $id"
                )
                null
            }
        }
    }

    /**
     * Returns null whenever dateTime is null. Otherwise the text comes entirely from the
     * toRelativeString extension.
     */
    fun getRelativeDate(): String? {
        return dateTime?.let { capiTime ->
            capiTime.toRelativeString()
        }
    }

    fun getHasRelatedArticles(): Boolean {
        // The elvis binds tighter than >, so this reads as (size ?: 0) > 0: false for a null or
        // empty list.
        return relatedArticles?.size ?: 0 > 0
    }

    fun getDisplaySectionName(): String {
        // The cross-published check takes priority over both section fields. Because
        // homeSectionName defaults to "", an article without metadata usually returns "" instead
        // of reaching the final fallback.
        return if (isCrossPublishedFinans) {
            "Finans"
        } else metadata?.sectionDisplayName ?: homeSectionName ?: ""
    }

    val isCrossPublishedFinans: Boolean
        get() {
            // Recomputed on every access. A null partner or image URL gives null, which never
            // equals the literal, so the result is false.
            val partnerImageUrl = partner?.frontpageImageUrl?.let { url ->
                url.asHttpsUrlStringOrNull()
            }
            // Exact string match after asHttpsUrlStringOrNull. Any other query string or path spelling does
            // not match.
            return partnerImageUrl == "https://example-newspaper.example/img/logo/finansLogo_contentAPI.png"
        }

    /**
     * A null locked counts as unlocked. The Boolean is true only when locked is true and the
     * config flag is on, and toVisibility maps it to the returned Int.
     */
    fun lockedArticleVisibilityOnLists(): Int {
        return (
            locked == true
                && AppConfig.show_article_locked_state_in_article_lists
            ).toVisibility()
    }

    /**
     * 0 means no parcel content needs special handling, such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Creator reads values in exactly this order, so fields must be added, removed or reordered in
     * both places together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(id)
        out.writeString(idString)
        out.writeString(updateInfo)
        out.writeSerializable(metadata)
        // Each list is written as a presence flag (0 for null, 1 otherwise), then its size, then
        // its items. Two quote boxes give 1, 2, item, item. An empty list gives 1, 0, so null and
        // empty stay distinct after a round trip.
        if (quoteBoxes == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(quoteBoxes!!.size)
            for (i in quoteBoxes!!.indices) {
                out.writeSerializable(quoteBoxes!![i])
            }
        }
        out.writeSerializable(video)
        out.writeString(maerke)
        out.writeString(alternativeByline)
        out.writeSerializable(publishData)
        out.writeString(bodyText)
        if (factsBoxes == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(factsBoxes!!.size)
            for (i in factsBoxes!!.indices) {
                out.writeSerializable(factsBoxes!![i])
            }
        }
        if (toolBoxes == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(toolBoxes!!.size)
            for (i in toolBoxes!!.indices) {
                // ToolBox items are written with their own Parcelable code, not as Serializable.
                // Creator reads them back through ToolBox.CREATOR.
                toolBoxes!![i].writeToParcel(out, flags)
            }
        }
        // Nullable Int and Boolean fields use the same presence flag, followed by the value.
        // Booleans are stored as 1 for true and 0 for false.
        if (homeSectionId == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(homeSectionId!!)
        }
        out.writeSerializable(teasers)
        if (locked == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (locked!!) 1 else 0)
        }
        if (breakingNews == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (breakingNews!!) 1 else 0)
        }
        out.writeString(homeSectionName)
        out.writeString(desktopUrl)
        out.writeSerializable(titles)
        out.writeString(homeSectionPathIds)
        if (topImages == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(topImages!!.size)
            for (i in topImages!!.indices) {
                out.writeSerializable(topImages!![i])
            }
        }
        out.writeSerializable(partner)
        if (inlineImages == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(inlineImages!!.size)
            for (i in inlineImages!!.indices) {
                out.writeSerializable(inlineImages!![i])
            }
        }
        if (reviewBoxes == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(reviewBoxes!!.size)
            for (i in reviewBoxes!!.indices) {
                out.writeSerializable(reviewBoxes!![i])
            }
        }
        if (relatedArticles == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(relatedArticles!!.size)
            for (i in relatedArticles!!.indices) {
                out.writeSerializable(relatedArticles!![i])
            }
        }
        out.writeString(publishedDate)
        out.writeString(lastModified)
    }

    /**
     * Rebuilds an Article by reading the parcel in the order writeToParcel wrote it. Each presence
     * flag decides whether the field's next values are read or the field is null.
     */
    class Creator : Parcelable.Creator<Article> {
        override fun createFromParcel(parcel: Parcel): Article {
            val id = parcel.readInt()
            // idString is a non-null String, so writeToParcel always writes a real string here and
            // the !! holds for parcels written by this class.
            val idString = parcel.readString()!!
            val updateInfo = parcel.readString()
            val metadata: ArticleMetadata? = parcel.readSerializable() as ArticleMetadata?
            val quoteBoxes: MutableList<QuoteBoxesItem>? = if (parcel.readInt() == 0) null else {
                val quoteBoxesSize = parcel.readInt()
                val quoteBoxes = mutableListOf<QuoteBoxesItem>()
                for (i in 0 until quoteBoxesSize) {
                    quoteBoxes.add(parcel.readSerializable() as QuoteBoxesItem)
                }
                quoteBoxes
            }
            val video: Video? = parcel.readSerializable() as Video?
            val maerke = parcel.readString()
            val alternativeByline = parcel.readString()
            val publishData: PublishData? = parcel.readSerializable() as PublishData?
            val bodyText = parcel.readString()
            val factsBoxes: MutableList<FactsBoxsItem>? = if (parcel.readInt() == 0) null else {
                val factsBoxesSize = parcel.readInt()
                val factsBoxes = mutableListOf<FactsBoxsItem>()
                for (i in 0 until factsBoxesSize) {
                    factsBoxes.add(parcel.readSerializable() as FactsBoxsItem)
                }
                factsBoxes
            }
            // Reads exactly the ToolBox count written earlier, delegating each item's bytes to
            // ToolBox.CREATOR, which must consume just what ToolBox.writeToParcel wrote.
            val toolBoxes: MutableList<ToolBox>? = if (parcel.readInt() == 0) null else {
                val toolBoxesSize = parcel.readInt()
                val toolBoxes = mutableListOf<ToolBox>()
                for (i in 0 until toolBoxesSize) {
                    toolBoxes.add(ToolBox.CREATOR.createFromParcel(parcel))
                }
                toolBoxes
            }
            val homeSectionId = if (parcel.readInt() == 0) null else parcel.readInt()
            val teasers = parcel.readSerializable() as Teasers?
            val locked = if (parcel.readInt() == 0) null else if (parcel.readInt() == 0) false else true
            val breakingNews = if (parcel.readInt() == 0) null else (parcel.readInt() != 0)
            val homeSectionName = parcel.readString()
            val desktopUrl = parcel.readString()
            val titles: Titles? = parcel.readSerializable() as Titles?
            val homeSectionPathIds = parcel.readString()
            val topImages: MutableList<TopImagesItem>? = if (parcel.readInt() == 0) null else {
                val topImagesSize = parcel.readInt()
                val topImages = mutableListOf<TopImagesItem>()
                for (i in 0 until topImagesSize) {
                    topImages.add(parcel.readSerializable() as TopImagesItem)
                }
                topImages
            }
            val partner: Partner? = parcel.readSerializable() as Partner?
            val inlineImages: MutableList<InlineImageItem>? =
                if (parcel.readInt() == 0) null else {
                    val inlineImagesSize = parcel.readInt()
                    val inlineImages = mutableListOf<InlineImageItem>()
                    for (i in 0 until inlineImagesSize) {
                        inlineImages.add(parcel.readSerializable() as InlineImageItem)
                    }
                    inlineImages
                }
            val reviewBoxes: MutableList<ReviewBoxItem>? = if (parcel.readInt() == 0) null else {
                val reviewBoxesSize = parcel.readInt()
                val reviewBoxes = mutableListOf<ReviewBoxItem>()
                for (i in 0 until reviewBoxesSize) {
                    reviewBoxes.add(parcel.readSerializable() as ReviewBoxItem)
                }
                reviewBoxes
            }
            val relatedArticles: MutableList<ArticleLight>? = if (parcel.readInt() == 0) null else {
                val relatedArticlesSize = parcel.readInt()
                val relatedArticles = mutableListOf<ArticleLight>()
                for (i in 0 until relatedArticlesSize) {
                    relatedArticles.add(parcel.readSerializable() as ArticleLight)
                }
                relatedArticles
            }
            val publishedDate = parcel.readString()
            val lastModified = parcel.readString()
            // The arguments are passed by position, so their order must match the constructor
            // parameters. A new constructor field needs a matching argument here as well as
            // entries in writeToParcel and the reads above.
            return Article(
                id,
                idString,
                updateInfo,
                metadata,
                quoteBoxes,
                video,
                maerke,
                alternativeByline,
                publishData,
                bodyText,
                factsBoxes,
                toolBoxes,
                homeSectionId,
                teasers,
                locked,
                breakingNews,
                homeSectionName,
                desktopUrl,
                titles,
                homeSectionPathIds,
                topImages,
                partner,
                inlineImages,
                reviewBoxes,
                relatedArticles,
                publishedDate,
                lastModified
            )
        }

        override fun newArray(size: Int): Array<Article?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Article> = Creator()
    }
}
