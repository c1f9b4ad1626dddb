/*
 * Sends analytics events to Snowplow: screen views and podcast playback events, each carrying
 * self-describing JSON contexts. A lazily built tracker controller posts with GET to a fixed
 * endpoint, under a namespace derived from the app id, with all autotracking turned off. A
 * per-install A/B group in 1..100 is loaded from SharedPreferences or created on first use, and it
 * goes into every user context. Each track call waits for the first access-token value, then
 * builds its contexts, skipping any that throw. It then sets user anonymisation from the consent
 * flag and hands the event to the controller.
 */
package activityutils

import android.content.Context
import android.content.SharedPreferences
import auth2.ApplicationFunctions
import auth2.AuthManagerApi
import app.network.bff.resolveId
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.snowplowanalytics.snowplow.Snowplow
import com.snowplowanalytics.snowplow.configuration.NetworkConfiguration
import com.snowplowanalytics.snowplow.configuration.TrackerConfiguration
import com.snowplowanalytics.snowplow.controller.TrackerController
import com.snowplowanalytics.snowplow.event.ScreenView
import com.snowplowanalytics.snowplow.event.Structured
import com.snowplowanalytics.snowplow.network.HttpMethod
import com.snowplowanalytics.snowplow.payload.SelfDescribingJson
import com.snowplowanalytics.snowplow.payload.TrackerPayload
import com.snowplowanalytics.snowplow.tracker.DevicePlatform
import dk.jp.android.entities.capi.article.Article
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.common.JPLog
import dk.jp.common.SecureDnsHttpClient
import java.security.SecureRandom
import java.util.UUID
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import no.energiwatch.R

/**
 * Needs an application context for preferences, string resources and tracker creation, plus
 * sources for the access token and the user's access data.
 */
class SnowplowTracker(
    private val applicationContext: Context,
    private val deviceInformationInterface: ApplicationFunctions,
    private val authManager: AuthManagerApi
) {
    /**
     * Iglu schema URIs. Each payload built below is wrapped under one of them, so the keys added
     * must fit the named schema version.
     */
    private val screenViewSchema =
        "iglu:dk.jyllands-posten/native_app_screen_view/jsonschema/1-0-1"
    private val userSchema =
        "iglu:dk.jyllands-posten/user/jsonschema/2-0-3"

    private val prefs: SharedPreferences =
        this.applicationContext.getSharedPreferences("snowplow", Context.MODE_PRIVATE)
    private val abGroupKey = "snowplowAbGroup"

    /**
     * Resolved once per instance. A stored valid group wins; otherwise a new one is drawn and
     * persisted.
     */
    private val abGroupLazy: Lazy<Int> = lazy {
        this.readStoredAbGroup() ?: this.createNewAbGroup()
    }
    private val site: String = this.applicationContext.getString(R.string.snowplow_site)
    private val appId: String = this.applicationContext.getString(R.string.snowplow_app_id)
    private val endpoint = "sp1.aws.tracker.example"
    /**
     * With an appId of "news" this gives "prod.news". The tracker is created and later looked up
     * under this namespace.
     */
    private val trackerNamespace = "prod.${this.appId}"

    fun getAbGroup(): Int = this.abGroupLazy.value

    // Picks a random group in 1..100 and persists it for later sessions
    private fun createNewAbGroup(): Int {
        // nextInt(100) yields 0..99, so adding 1 gives 1..100. For example, a draw of 0 becomes
        // group 1 and a draw of 99 becomes group 100.
        val newGroup = SecureRandom().nextInt(100) + 1
        this.prefs.edit().putInt(this.abGroupKey, newGroup).apply()
        return newGroup
    }

    fun readStoredAbGroup(): Int? {
        // A missing key returns the default 0, which fails the range check. The result is then
        // null, and abGroupLazy creates a new group.
        val stored = this.prefs.getInt(this.abGroupKey, 0)
        return stored.takeIf { it in 1..100 }
    }

    /**
     * Built on first access of controller. The debug log also forces the A/B group to resolve at
     * that point.
     */
    private val controllerLazy: Lazy<TrackerController> = lazy {
        JPLog.logDebug(
            SnowplowLogTag.tag(),
            "Creating snowplow tracker for ${this.trackerNamespace}, using endpoint ${this.endpoint}. Ab-group: ${this.getAbGroup()}"
        )
        val networkConfig = NetworkConfiguration(this.endpoint, HttpMethod.GET)
        // Sends tracker traffic through the shared SecureDnsHttpClient instead of the library's
        // own client.
        networkConfig.okHttpClient = SecureDnsHttpClient.httpClient()
        val trackerConfig = TrackerConfiguration(this.trackerNamespace)
            .base64encoding(false)
            .applicationContext(true)
            .devicePlatform(DevicePlatform.Mobile)
            .installAutotracking(false)
            .exceptionAutotracking(false)
            .lifecycleAutotracking(false)
            .screenViewAutotracking(false)
        Snowplow.createTracker(this.applicationContext, "native-android", networkConfig, trackerConfig)
    }

    val controller: TrackerController by this.controllerLazy

    suspend fun trackScreenView(
        enableSnowplowTrackingInfo: Boolean,
        screenName: String,
        sectionId: Int?,
        article: Article?,
        externalReferer: EntryPoint?
    ) = coroutineScope {
        // The body runs in a child launched on Dispatchers.Default and resumes the continuation
        // only after track returns. The caller therefore suspends until the event has been handed
        // to the controller.
        suspendCancellableCoroutine<Unit> {
            launch(Dispatchers.Default) {
                val contextList: ArrayList<SelfDescribingJson> = arrayListOf()

                // A throwaway scope, separate from the caller's, that exists only to host the
                // stateIn sharing coroutine.
                val jobLifetime: CoroutineScope = CoroutineScope(EmptyCoroutineContext)
                // stateIn suspends until the token flow emits its first value. The screen view gets
                // its own random UUID.
                val accessToken: String? =
                    this@SnowplowTracker.deviceInformationInterface.getAccessTokenFlow().stateIn(jobLifetime).value
                // Cancelling right after the first value stops the sharing coroutine. Without this
                // it would keep collecting the token flow indefinitely.
                jobLifetime.cancel()

                // Add screen view info
                val screenViewJson =
                    this@SnowplowTracker.buildScreenViewContext(sectionId, article, externalReferer)
                if (screenViewJson != null) {
                    contextList.add(screenViewJson)
                }

                // Add user info
                val userJson =
                    this@SnowplowTracker.buildUserContext(
                        enableSnowplowTrackingInfo,
                        accessToken
                    )
                if (userJson != null) {
                    contextList.add(userJson)
                }

                // Track screen view
                val screenView = ScreenView(screenName, UUID.randomUUID())
                    .contexts(contextList)
                // The setter is called only when the value changes. For example,
                // enableSnowplowTrackingInfo = true targets false, so a controller already at
                // false is left untouched.
                if (this@SnowplowTracker.controller.isUserAnonymisation != !enableSnowplowTrackingInfo) {
                    this@SnowplowTracker.controller.isUserAnonymisation =
                        !enableSnowplowTrackingInfo
                }
                this@SnowplowTracker.controller.track(screenView)
                it.resume(Unit)
            }
            // Logs to Crashlytics only when cancellation carries a cause.
            it.invokeOnCancellation { error ->
                if (error != null) {
                    JPLog.logThrowable(Firebase.crashlytics, SnowplowLogTag.tag(), error)
                }
            }
        }
    }

    /**
     * Any exception is logged and yields null, so the screen view is still tracked, just without
     * this context.
     */
    fun buildScreenViewContext(
        sectionId: Int?,
        article: Article?,
        externalReferer: EntryPoint?
    ): SelfDescribingJson? {
        try {
            val payload = TrackerPayload()

            // Missing values become 0. A null sectionId gives section_id 0, and an article whose
            // resolved id is "abc" gives content_id 0, while "123" gives 123.
            val finalSectionId = sectionId ?: 0
            val finalArticleId = article?.let { it.resolveId() }?.toIntOrNull() ?: 0

            payload.add("section_id", finalSectionId)
            payload.add("content_id", finalArticleId)

            // Called on the nullable article, so the getLockedState extension must accept null.
            val finalPageRestricted = article.getLockedState().yesNoString()
            payload.add("page_restricted", finalPageRestricted)
            payload.add("site", this.site)

            // The key is left out entirely when there is no referer. NOTIFICATION is sent as
            // "notification".
            externalReferer?.let {
                payload.add("external_referer", it.name.lowercase())
            }

            return SelfDescribingJson(this.screenViewSchema, payload)
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, SnowplowLogTag.tag(), e, "")
            return null
        }
    }

    /**
     * Reads the current value of the user access data flow without suspending. Both track methods
     * pass the first value of the access-token flow as consentDependentApplicationId.
     */
    fun buildUserContext(
        enableSnowplowTrackingInfo: Boolean,
        consentDependentApplicationId: String?
    ): SelfDescribingJson? {
        try {
            val userAccessData =
                this.authManager.getUserAccessDataFlow().value
            val tempSub = userAccessData.ssoId?.nullIfBlank()

            val payload = TrackerPayload()

            // Always supplies guest anon ID
            payload.add("anon_id", consentDependentApplicationId)

            // Supplies the active sub in the ID field only when tracking info is enabled.
            val userId = if (enableSnowplowTrackingInfo && tempSub != null) {
                tempSub
            } else {
                "anon"
            }

            payload.add("user_id", userId)

            payload.add("user_authenticated", userAccessData.isLoggedIn.yesNoString())
            payload.add("user_authorized", userAccessData.grantAccess.yesNoString())
            // Reading the A/B group here can create and persist it if the tracker has not done so
            // yet.
            payload.add("ab_group", getAbGroup())

            return SelfDescribingJson(this.userSchema, payload)
        } catch (e: Exception) {
            JPLog.logThrowable(Firebase.crashlytics, SnowplowLogTag.tag(), e, "")
            return null
        }
    }

    suspend fun trackPodcastEvent(
        enableSnowplowTrackingInfo: Boolean,
        episode: PodcastEpisode,
        podcastPlaybackEvent: PodcastPlaybackEvent,
        eventValue: Long
    ) = coroutineScope {
        // Follows the same suspend-until-tracked pattern as trackScreenView, but carries only the
        // user context.
        suspendCancellableCoroutine<Unit> {
            launch(Dispatchers.Default) {
                val jobLifetime: CoroutineScope = CoroutineScope(EmptyCoroutineContext)
                val accessToken: String? =
                    this@SnowplowTracker.deviceInformationInterface.getAccessTokenFlow().stateIn(jobLifetime).value
                jobLifetime.cancel()
                val userJson =
                    this@SnowplowTracker.buildUserContext(
                        enableSnowplowTrackingInfo,
                        accessToken
                    )

                // An empty list is used when the user context failed, so the event is still sent.
                val contextList = if (userJson != null) arrayListOf(userJson) else arrayListOf<SelfDescribingJson>()

                // Category "PodcastPlayer" with the enum's toString as action. A showId of 7 and
                // episode id 42 give the property "7 | 42", and eventValue is sent as a Double.
                val structuredEvent = Structured("PodcastPlayer", podcastPlaybackEvent.toString())
                    .label(episode.title)
                    .property("${episode.showId} | ${episode.id}")
                    .value(eventValue.toDouble())
                    .contexts(contextList)

                if (this@SnowplowTracker.controller.isUserAnonymisation != !enableSnowplowTrackingInfo) {
                    this@SnowplowTracker.controller.isUserAnonymisation =
                        !enableSnowplowTrackingInfo
                }
                this@SnowplowTracker.controller.track(structuredEvent)
                it.resume(Unit)
            }
            it.invokeOnCancellation { error ->
                if (error != null) {
                    JPLog.logThrowable(Firebase.crashlytics, SnowplowLogTag.tag(), error)
                }
            }
        }
    }

    /**
     * Only the lowercased constant name is sent, so renaming a constant changes the
     * external_referer value.
     */
    enum class EntryPoint {
        NOTIFICATION,
        APPLINK
    }

    /**
     * Each constant overrides toString with the action string sent in trackPodcastEvent.
     * SkippedTo, for example, is sent as "skippedTo", so editing these strings changes the
     * recorded actions.
     */
    enum class PodcastPlaybackEvent {
        Started {
            override fun toString(): String {
                return "started"
            }
        },
        SkippedFrom {
            override fun toString(): String {
                return "skippedFrom"
            }
        },
        SkippedTo {
            override fun toString(): String {
                return "skippedTo"
            }
        },
        StoppedManual {
            override fun toString(): String {
                return "stoppedManual"
            }
        },
        StoppedAppClose {
            override fun toString(): String {
                return "stoppedAppClose"
            }
        },
        StoppedDone {
            override fun toString(): String {
                return "stoppedDone"
            }
        };
    }
}
