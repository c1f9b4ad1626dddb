/*
 * Runs podcast playback as an Android service around one lazily built ExoPlayer, which onCreate
 * wires to a MediaSessionCompat, a MediaSessionConnector and a PlayerNotificationManager in a
 * fixed order, and onDestroy detaches and releases. An episode arrives as a parcelable extra
 * through onStartCommand or onBind. handleIntent looks up its stored position in the injected
 * database's PodcastDao and hands it to play, which loads a fresh media item, seeks and prepares.
 * Notification buttons call back into the same public methods, which seek or pause the player and
 * send playback events to the injected tracker. A controller callback mirrors session metadata and
 * playback state into StateFlows, next to a stopped flag, for clients that reach the service
 * through LocalBinder.
 */
package dk.jp.android.features.mediaPlayer.podcast

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Binder
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import activityutils.AnalyticsTracker
import activityutils.SnowplowTracker
import activityutils.nullIfBlank
import activityutils.parseUriOrNull
import app.cache.dao.PodcastDao
import app.media.BasePlaybackService
import app.media.MediaDefaults
import dk.jp.android.features.mediaPlayer.podcast.entities.PodcastEpisode
import dk.jp.android.features.roomStorage.JPRoomDatabase
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.util.NotificationUtil
import dagger.hilt.android.AndroidEntryPoint
import media.player.ExoPlayerProvider
import no.energiwatch.R
import java.util.concurrent.atomic.AtomicReference
import javax.inject.Inject
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

@AndroidEntryPoint(BasePlaybackService::class)
class PodcastService : Hilt_PodcastService() {

    /**
     * Created on first use of the player, where it is added as a listener, and removed from the
     * player again in onDestroy.
     */
    private val playerListener by lazy {
        PodcastPlayerListener(this)
    }

    private val analyticsListener: AnalyticsListener? by lazy {
        null
    }

    /**
     * Receives notification updates from playerNotificationManager, which gets this listener in
     * onCreate.
     */
    private val notificationListener by lazy {
        object : PlayerNotificationManager.NotificationListener {
            override fun onNotificationPosted(
                notificationId: Int,
                notification: Notification,
                ongoing: Boolean
            ) {
                // Foreground is entered only for ongoing notifications, which the manager posts
                // while the player is playing.
                if (ongoing) {
                    // Promotes the service to the foreground with the notification that was just
                    // posted, so playback can continue while no client is bound; stop and
                    // onTaskRemoved leave the foreground state again.
                    startForeground(notificationId, notification)
                }
            }
        }
    }

    /**
     * Given to the MediaSessionConnector in onCreate; ACTION_PREPARE is the only prepare action it
     * advertises to session controllers.
     */
    private val playbackPreparer by lazy {
        object : MediaSessionConnector.PlaybackPreparer {
            override fun getSupportedPrepareActions(): Long = PlaybackStateCompat.ACTION_PREPARE

            /**
             * A plain prepare from a controller re-runs the shared prepare path on the current
             * player, with whatever item is already loaded.
             */
            override fun onPrepare(playWhenReady: Boolean) {
                preparePlayer(player, playWhenReady)
            }

            /**
             * Preparing by media id, by search or by URI is accepted but does nothing, so
             * controllers can only start new episodes through the service's intent path.
             */
            override fun onPrepareFromMediaId(
                mediaId: String,
                playWhenReady: Boolean,
                extras: Bundle?
            ) = Unit

            override fun onPrepareFromSearch(
                query: String,
                playWhenReady: Boolean,
                extras: Bundle?
            ) = Unit

            override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) = Unit

            /**
             * Returning false tells the connector that no custom command was handled here.
             */
            override fun onCommand(
                player: Player,
                command: String,
                extras: Bundle?,
                cb: ResultReceiver?
            ) = false
        }
    }

    /**
     * Every queue edit from a controller is ignored; each episode replaces the player's single
     * media item in play, so there is no queue to edit.
     */
    private val queueEditor by lazy {
        object : MediaSessionConnector.QueueEditor {
            override fun onAddQueueItem(player: Player, description: MediaDescriptionCompat) = Unit

            override fun onAddQueueItem(
                player: Player,
                description: MediaDescriptionCompat,
                index: Int
            ) = Unit

            override fun onRemoveQueueItem(player: Player, description: MediaDescriptionCompat) =
                Unit

            override fun onCommand(
                player: Player,
                command: String,
                extras: Bundle?,
                cb: ResultReceiver?
            ) = false
        }
    }

    /**
     * Built on first access, which in practice is onCreate, when the notification manager and
     * connector are given the player; the player listener is attached exactly once here.
     */
    val player: ExoPlayer by lazy {
        ExoPlayerProvider.createPlayer(applicationContext, 1).apply {
            analyticsListener?.let {
                addAnalyticsListener(it)
            }
            addListener(playerListener)
        }
    }

    /**
     * Assigned in onCreate and needed before the notification manager, the controller and the
     * connector are built, since each of them takes this session or its token.
     */
    lateinit var mediaSession: MediaSessionCompat
    private lateinit var mediaSessionConnector: MediaSessionConnector
    private lateinit var mediaController: MediaControllerCompat
    lateinit var playerNotificationManager: PlayerNotificationManager

    @Inject
    lateinit var jpTracking: AnalyticsTracker

    @Inject
    lateinit var jpRoomDatabase: JPRoomDatabase

    /**
     * The episode whose media item was last loaded by play; seeks, pauses, state saving and
     * tracking all use it, and with null they do nothing or skip tracking.
     */
    var currentEpisode: PodcastEpisode? = null

    /**
     * Backing flows start from the shared empty defaults and are written only from the controller
     * callback in onCreate; outside code gets read-only StateFlow views below.
     */
    private val playbackStateFlow: MutableStateFlow<PlaybackStateCompat> =
        MutableStateFlow(
            MediaDefaults.emptyPlaybackState
        )

    private val metadataFlow: MutableStateFlow<MediaMetadataCompat> =
        MutableStateFlow(
            MediaDefaults.emptyMetadata
        )

    /**
     * Set to false whenever play loads a new episode and to true by stop, so observers can tell an
     * explicit stop from a pause.
     */
    private val isStopped: MutableStateFlow<Boolean> = MutableStateFlow(false)

    // Values used by the notification when the current metadata lacks them
    val fallbackMediaId = AtomicReference<String?>(null)
    /**
     * AtomicReference lets any thread set these while the notification adapter reads them on the
     * main thread.
     */
    val fallbackTitle = AtomicReference<String?>(null)
    val fallbackDescription = AtomicReference<String?>(null)
    val fallbackSubtitle = AtomicReference<String?>(null)
    val fallbackArtUri = AtomicReference<Uri?>(null)
    val fallbackMediaUri = AtomicReference<Uri?>(null)
    val fallbackArtwork = AtomicReference<Bitmap?>(null)
    val fallbackDuration = AtomicReference<Long?>(null)

    /**
     * Each read builds a new scope with no Job tied to the service, so work launched on it keeps
     * running after the lifecycle scope has been cancelled; pause, skipToTrack and onTaskRemoved
     * depend on that.
     */
    val scope: CoroutineScope
        get() = CoroutineScope(EmptyCoroutineContext)

    val lifecycleCoroutineScope: LifecycleCoroutineScope
        get() = lifecycleScope

    /**
     * Exposed as read-only StateFlow; only the session controller callback writes to the backing
     * flow.
     */
    val playbackState: StateFlow<PlaybackStateCompat>
        get() = playbackStateFlow

    val metadata: StateFlow<MediaMetadataCompat>
        get() = metadataFlow

    val stoppedState: StateFlow<Boolean>
        get() = isStopped

    // Returns null unless the metadata contains all fields needed by the notification
    fun validateMetadata(metadata: MediaMetadataCompat): MediaMetadataCompat? =
        metadata.also {
            // Checks only that the keys are present: a bitmap under ART, an art or display-icon
            // URI, a title or display title, a display description, a media id and a media URI;
            // blank values still pass.
            if (!it.containsKey(MediaMetadataCompat.METADATA_KEY_ART) ||
                !(it.containsKey(MediaMetadataCompat.METADATA_KEY_ART_URI) ||
                        it.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)) ||
                !(it.containsKey(MediaMetadataCompat.METADATA_KEY_TITLE) ||
                        it.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)) ||
                !it.containsKey(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION) ||
                !it.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ||
                !it.containsKey(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)
            ) {
                return null
            }
        }

    /**
     * Builds the metadata for the player's current state through the connector's default provider,
     * which reads from mediaController, so it can only run after onCreate; the notification
     * adapter calls it again for every field it fills.
     */
    fun buildMetadata(player: Player): MediaMetadataCompat {
        return MediaSessionConnector.DefaultMediaMetadataProvider(mediaController, null)
            .getMetadata(player)
    }

    /**
     * The step size comes from an integer resource and is shared with rewind; a value of zero or
     * less, or media that can't be seeked, makes the call do nothing.
     */
    fun fastForward() {
        val fastForwardMs = resources.getInteger(R.integer.podcast_notification_increment_ms)
            .toLong()

        if (player.isCurrentMediaItemSeekable && fastForwardMs > 0) {
            val currentMs = player.currentPosition
            val newPosition = currentMs + fastForwardMs
            var seekTo = newPosition

            //Check against duration. If what we try to seek to is longer than the length
            //of the podcast, skip to the end
            val currentEpisode = currentEpisode

            if (currentEpisode != null) {
                // For example, at 590000 ms with a 15000 ms step and an episode duration of
                // 600000, the target 605000 is clamped to 600000; with no current episode the
                // target is not clamped.
                seekTo = newPosition.coerceAtMost(currentEpisode.duration)
            }

            seekAndTrack(currentMs, seekTo)
        }
    }

    fun getCurrentPosition(): Long = player.currentPosition

    /**
     * Fetches the DAO on the main dispatcher and suspends the caller until that child coroutine
     * has resumed it with the result.
     */
    suspend fun getPodcastDao(): PodcastDao = coroutineScope {
        suspendCoroutine { continuation ->
            launch(Dispatchers.Main) {
                continuation.resume(jpRoomDatabase.podcastDao())
            }
        }
    }

    /**
     * Returns the position stored for the episode's id, or defaultPosition when nothing is stored;
     * the query runs on a child coroutine on the IO dispatcher.
     */
    private suspend fun getPositionFromDatabase(
        episode: PodcastEpisode,
        defaultPosition: Long
    ): Long = coroutineScope {
        suspendCancellableCoroutine { continuation ->
            launch(Dispatchers.IO) {
                val position = getPodcastDao().getPlaybackPositionMs(episode.id) ?: defaultPosition
                continuation.resume(position)
            }
            continuation.invokeOnCancellation { }
        }
    }

    /**
     * A null intent, or an intent without the episode extra, is ignored, so starting or binding
     * with createIntent and no episode leaves the current playback as it is.
     */
    fun handleIntent(intent: Intent?) {
        // When the service is started by createIntent or the track changes, the new track is played
        intent?.let {
            // From API 33 the typed getParcelableExtra overload is used; older versions fall back
            // to the untyped, deprecated form under the same key.
            val podcastEpisode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                it.getParcelableExtra(
                    "PODCAST_EPISODE_KEY",
                    PodcastEpisode::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                it.getParcelableExtra<PodcastEpisode>("PODCAST_EPISODE_KEY")

            }
            if (podcastEpisode != null) {
                lifecycleScope.launch(Dispatchers.Main) {
                    // If something is already playing, its state is saved for the episode that is
                    // still current, before play swaps currentEpisode.
                    if (player.isPlaying) {
                        skipToTrack()
                    }
                    launch(Dispatchers.IO) {
                        // A new episode starts at its stored position, or at 0 when none is
                        // stored, and always plays as soon as it is ready.
                        val position = getPositionFromDatabase(podcastEpisode, 0L)
                        withContext(Dispatchers.Main) {
                            play(podcastEpisode, true, position)
                        }
                    }
                }
            }
        }
    }

    fun isPlaying(): Boolean = player.isPlaying

    /**
     * Saves state for the current episode, then prepares again with playWhenReady false, which
     * keeps the loaded item and metadata but leaves playback paused.
     */
    fun pause() {
        skipToTrack()
        // Pausing doesn't wipe the metadata so we can just pass it again
        preparePlayer(player, false)
        currentEpisode?.let {
            scope.launch(Dispatchers.IO) {
                val tracking = jpTracking
                // The player is read on the main dispatcher, the thread where the service makes
                // its other player calls, before the database lookup runs on IO.
                val currentPosition = withContext(Dispatchers.Main) {
                    player.currentPosition
                }
                // The reported position is the stored one when it exists and falls back to the
                // live player position otherwise.
                val position = getPositionFromDatabase(it, currentPosition)
                tracking.trackPodcastEvent(
                    it,
                    SnowplowTracker.PodcastPlaybackEvent.StoppedManual,
                    position
                )
            }
        }
    }

    /**
     * Does nothing when the playback URL doesn't parse to a Uri; otherwise it replaces whatever
     * was loaded with this episode.
     */
    fun play(
        podcastEpisode: PodcastEpisode,
        playWhenReady: Boolean,
        currentPosition: Long
    ) {
        // Sets the parameters for the current track
        val uri = podcastEpisode.playbackUrl.parseUriOrNull()

        if (uri != null) {
            player.apply {
                // Making sure that a fresh player is used
                // since we supply a new mediasource on each change
                stop()
                // Stopping and clearing first means the player never holds more than the one item
                // set below.
                clearMediaItems()
                isStopped.value = false
                currentEpisode = podcastEpisode
                val mediaSource = MediaItem.fromUri(uri)
                // A start position is honoured only if it lies in the range from 0 up to, but not
                // including, the episode duration, e.g. 120000 for a 600000 duration; -1 or 600000
                // falls back to the start.
                val startsFromPosition = currentPosition >= 0
                        && currentPosition < podcastEpisode.duration
                if (startsFromPosition) {
                    // The seek happens before the item is set; passing resetPosition false to
                    // setMediaItem below keeps this position, while true restarts at 0. Only this
                    // branch sends the Started event.
                    player.seekTo(currentPosition)

                    jpTracking.trackPodcastEvent(
                        podcastEpisode,
                        SnowplowTracker.PodcastPlaybackEvent.Started,
                        currentPosition
                    )
                }

                player.setMediaItem(
                    mediaSource,
                    !startsFromPosition
                )

                // Prepares the player with the parameters set above
                player.prepare()

                // The metadata update runs in the lifecycle scope, so it is cancelled together
                // with the service.
                PlayMetadataUpdater(podcastEpisode, this@PodcastService).update(lifecycleScope)

                preparePlayer(player, playWhenReady)
            }
        }
    }

    /**
     * The actual prepare-and-play step is launched on the main dispatcher in the lifecycle scope,
     * so it runs after the current main-thread work and is dropped once the service is destroyed.
     */
    fun preparePlayer(player: ExoPlayer, playWhenReady: Boolean = true) {
        lifecycleScope.launch(Dispatchers.Main) {
            PlayAfterErrorHandler(player, playWhenReady, this@PodcastService).handle()
        }
    }

    /**
     * Seeks to 0 and records it as a skip from the current position; media that can't be seeked is
     * left alone.
     */
    fun restart() {
        if (player.isCurrentMediaItemSeekable) {
            val currentPosition = player.currentPosition
            seekAndTrack(currentPosition, 0)
        }
    }

    /**
     * Uses the default playWhenReady true, so the loaded item starts playing again.
     */
    fun resume() {
        preparePlayer(player)
    }

    fun rewind() {
        val rewindMs = resources.getInteger(R.integer.podcast_notification_increment_ms)
            .toLong()
        if (player.isCurrentMediaItemSeekable && rewindMs > 0) {
            val currentPosition = player.currentPosition
            // Clamped at 0: at 5000 ms with a 15000 ms step the target is 0, not -10000.
            val newPosition = (currentPosition - rewindMs).coerceAtLeast(0)
            seekAndTrack(currentPosition, newPosition)
        }
    }

    /**
     * Saving state is posted to the main dispatcher on the detached scope, so a save requested
     * from onDestroy still runs; the default argument is read at call time, before play can change
     * currentEpisode.
     */
    fun skipToTrack(episode: PodcastEpisode? = currentEpisode) {
        scope.launch(Dispatchers.Main) {
            savePodcastState(episode, this@PodcastService)
        }
    }

    /**
     * Each seek produces a pair of events, SkippedFrom with the old position and then SkippedTo
     * with the new one; with no current episode the seek still happens but nothing is tracked.
     */
    fun seekAndTrack(currentPosition: Long, newPosition: Long) {
        player.seekTo(newPosition)
        currentEpisode?.let { episode ->
            jpTracking.trackPodcastEvent(
                episode,
                SnowplowTracker.PodcastPlaybackEvent.SkippedFrom,
                currentPosition
            )
            jpTracking.trackPodcastEvent(
                episode,
                SnowplowTracker.PodcastPlaybackEvent.SkippedTo,
                newPosition
            )
        }
    }


    /**
     * Binding with an episode extra starts that episode just as onStartCommand does; the binder
     * only hands back this instance.
     */
    override fun onBind(intent: Intent): IBinder {
        super.onBind(intent)
        handleIntent(intent)
        return LocalBinder()
    }


    /**
     * Order matters here: the session comes first, then the controller built on it, the
     * notification channel before the manager that posts to it, and last the connector that links
     * session and player.
     */
    override fun onCreate() {
        /*
        Setup Mediasession and connections
         */
        super.onCreate()
        // The session's tag is the class's simple name.
        mediaSession = MediaSessionCompat(
            this,
            PodcastService::class.java.simpleName
        )

        mediaSession.setActive(true)
        // The controller listens to this service's own session and turns its callbacks into flow
        // emissions.
        mediaController = MediaControllerCompat(this@PodcastService, mediaSession).apply {
            registerCallback(
                object : MediaControllerCompat.Callback() {
                    override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
                        if (metadata != null) {
                            // Metadata that fails validateMetadata is dropped, so the flow keeps
                            // its last complete value instead of taking partial metadata.
                            validateMetadata(metadata)?.let {
                                lifecycleScope.launch(Dispatchers.Default) {
                                    metadataFlow.emit(it)
                                }
                            }
                        }
                    }

                    override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
                        if (state != null) {
                            // Every non-null state is forwarded; StateFlow skips a value equal to
                            // the one it already holds.
                            lifecycleScope.launch(Dispatchers.Default) {
                                playbackStateFlow.emit(state)
                            }
                        }
                    }
                }
            )
        }

        // Low importance keeps the channel from making a sound on each update; the channel id has
        // to match the one given to the manager builder below.
        NotificationUtil.createNotificationChannel(
            this,
            "dk.jp.android.features.mediaPlayer.podCast.NOW_PLAYING",
            R.string.podcast_notification_channel,
            R.string.podcast_notification_channel_description,
            NotificationUtil.IMPORTANCE_LOW
        )


        playerNotificationManager = PlayerNotificationManager.Builder(
            this,
            46697,
            "dk.jp.android.features.mediaPlayer.podCast.NOW_PLAYING"
        )
            .setMediaDescriptionAdapter(
                object : PlayerNotificationManager.MediaDescriptionAdapter {
                    // No content intent is set, so tapping the notification body opens nothing.
                    override fun createCurrentContentIntent(player: Player): PendingIntent? = null

                    // The bitmap is returned at once and the async callback is never used; lookup
                    // order is the art bitmap, then the display icon, then fallbackArtwork, and
                    // null when all three are missing.
                    override fun getCurrentLargeIcon(
                        player: Player,
                        callback: PlayerNotificationManager.BitmapCallback
                    ): Bitmap? =
                        buildMetadata(player).getBitmap(MediaMetadataCompat.METADATA_KEY_ART)
                            ?: buildMetadata(player)
                                .getBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON)
                            ?: fallbackArtwork.get()

                    override fun getCurrentContentText(player: Player): String? =
                        buildMetadata(player)
                            .getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION)
                            ?.nullIfBlank() ?: fallbackDescription.get()

                    // Must return a non-null String, so after TITLE, DISPLAY_TITLE and
                    // fallbackTitle, with blank values counted as missing, it ends with an empty
                    // title.
                    override fun getCurrentContentTitle(player: Player): String =
                        buildMetadata(player).getString(MediaMetadataCompat.METADATA_KEY_TITLE)
                            ?.nullIfBlank()
                            ?: buildMetadata(player)
                                .getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE)
                                ?.nullIfBlank()
                            ?: fallbackTitle.get() ?: ""

                    override fun getCurrentSubText(player: Player) =
                        super.getCurrentSubText(player)
                }
            )
            .setNotificationListener(notificationListener)
            .setCustomActionReceiver(
                object : PlayerNotificationManager.CustomActionReceiver {
                    // The list order sets the button order; the middle button is pause while the
                    // player is playing and play otherwise, so the list is rebuilt on each
                    // notification update.
                    override fun getCustomActions(player: Player): List<String> {
                        val actionList = ArrayList<String>()
                        actionList.add("restart")
                        actionList.add("rewind")
                        if (this@PodcastService.player.isPlaying) {
                            actionList.add("pause")
                        } else {
                            actionList.add("play")
                        }
                        actionList.add("fastforward")
                        actionList.add("stop")
                        return actionList
                    }

                    // Each action's key must match a name returned by getCustomActions and a
                    // branch in onCustomAction.
                    override fun createCustomActions(
                        context: Context,
                        instanceId: Int
                    ): Map<String, NotificationCompat.Action> {
                        val iconMap = HashMap<String, NotificationCompat.Action>()
                        // FLAG_IMMUTABLE is added from API 23, where it exists; CANCEL_CURRENT
                        // replaces any earlier intent with the same action and request code.
                        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_CANCEL_CURRENT
                        } else {
                            PendingIntent.FLAG_CANCEL_CURRENT
                        }
                        // All six broadcasts use the same request code, but each has its own
                        // action string, so the system keeps them as separate PendingIntents;
                        // setPackage limits delivery to this app.
                        iconMap["restart"] = NotificationCompat.Action(
                            R.drawable.mediaplayer_icon_previous,
                            "restart",
                            PendingIntent
                                .getBroadcast(
                                    context,
                                    instanceId,
                                    Intent("restart")
                                        .setPackage(context.packageName),
                                    flags
                                )
                        )
                        iconMap["rewind"] = NotificationCompat.Action(
                            R.drawable.mediaplayer_icon_rewind,
                            "rewind",
                            PendingIntent
                                .getBroadcast(
                                    context,
                                    instanceId,
                                    Intent("rewind")
                                        .setPackage(context.packageName),
                                    flags
                                )
                        )

                        iconMap["pause"] = NotificationCompat.Action(
                            R.drawable.mediaplayer_icon_pause,
                            "pause",
                            PendingIntent
                                .getBroadcast(
                                    context,
                                    instanceId,
                                    Intent("pause")
                                        .setPackage(context.packageName),
                                    flags
                                )
                        )
                        iconMap["play"] = NotificationCompat.Action(
                            R.drawable.mediaplayer_icon_play,
                            "play",
                            PendingIntent
                                .getBroadcast(
                                    context,
                                    instanceId,
                                    Intent("play")
                                        .setPackage(context.packageName),
                                    flags
                                )
                        )
                        iconMap["fastforward"] = NotificationCompat
                            .Action(
                                R.drawable.mediaplayer_icon_fastforward,
                                "fastforward",
                                PendingIntent
                                    .getBroadcast(
                                        context,
                                        instanceId,
                                        Intent("fastforward")
                                            .setPackage(context.packageName),
                                        flags
                                    )
                            )
                        iconMap["stop"] = NotificationCompat.Action(
                            R.drawable.mediaplayer_icon_stop,
                            "stop",
                            PendingIntent
                                .getBroadcast(
                                    context,
                                    instanceId,
                                    Intent("stop")
                                        .setPackage(context.packageName),
                                    flags
                                )
                        )
                        return iconMap
                    }

                    override fun onCustomAction(
                        player: Player,
                        action: String,
                        intent: Intent
                    ) {

                        // Maps each button name back to the service method of the same purpose;
                        // names that aren't listed are ignored.
                        when (action) {
                            "stop" ->
                                stop()
                            "fastforward" ->
                                fastForward()
                            "rewind" ->
                                rewind()
                            "pause" ->
                                pause()
                            "play" ->
                                resume()
                            "restart" ->
                                restart()
                        }
                    }
                }
            )
            .build().also {
                // The manager's own play/pause buttons are kept, and its built-in rewind,
                // fast-forward, next, previous and stop buttons are turned off, since the custom
                // actions above provide those.
                it.setUsePlayPauseActions(true)
                it.setUseRewindAction(false)
                it.setUseFastForwardAction(false)
                it.setUseNextAction(false)
                it.setUsePreviousAction(false)
                it.setUseStopAction(false)
                // Attaching the player makes the manager start posting notifications, so the
                // adapter and listener have to be set up before this call.
                it.setPlayer(player)
                it.setMediaSessionToken(mediaSession.sessionToken)
                it.setSmallIcon(R.drawable.ic_podcast_notification)
                it.setPriority(NotificationCompat.PRIORITY_HIGH)
            }

        // The connector keeps the session's state and metadata in sync with the player, which is
        // what feeds the controller callback above.
        mediaSessionConnector = MediaSessionConnector(mediaSession).also {
            it.setPlayer(player)
            it.setPlaybackPreparer(playbackPreparer)
            it.setQueueEditor(queueEditor)
            it.setQueueNavigator(PodcastDescriptionAdapter(this, mediaSession))
        }

    }


    /**
     * State is saved first, while currentEpisode still refers to the episode being played.
     */
    override fun onDestroy() {
        skipToTrack()
        // The isInitialized checks cover the case where onCreate ended before these fields were
        // assigned.
        if (::mediaSession.isInitialized) {
            mediaSession.release()
        }
        if (::mediaSessionConnector.isInitialized) {
            mediaSessionConnector.setPlaybackPreparer(null)
            mediaSessionConnector.setQueueEditor(null)
            mediaSessionConnector.setPlayer(null)
        }
        if (::playerNotificationManager.isInitialized) {
            playerNotificationManager.setPlayer(null)
        }
        // The player is released last, after everything that holds it has let go of it.
        player.apply {
            removeListener(playerListener)
            analyticsListener?.let { listener ->
                removeAnalyticsListener(
                    listener
                )
            }
            release()
        }
        super.onDestroy()
    }

    /**
     * The intent is handled first, and the return value is left to the base service.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        handleIntent(intent)
        return super.onStartCommand(intent, flags, startId)
    }


    override fun onTaskRemoved(intent: Intent?) {
        // Tracking that playback stopped because the app was closed
        currentEpisode?.let { episode ->
            val currentPosition = player.currentPosition
            // The position is read before stop and clearMediaItems below reset it, and the event
            // is sent on the detached scope so it can finish after the task is gone.
            scope.launch(Dispatchers.IO) {
                val tracking = jpTracking
                val position = getPositionFromDatabase(episode, currentPosition)
                tracking.trackPodcastEvent(
                    episode,
                    SnowplowTracker.PodcastPlaybackEvent.StoppedAppClose,
                    position
                )
            }
        }
        // Playback ends when the app's task is removed, and the media item is dropped.
        player.stop()
        player.clearMediaItems()
        // From API 33 the notification is removed together with the foreground state; below that,
        // the boolean overload is called with false, which keeps the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(false)
        }
        super.onTaskRemoved(intent)
    }

    /**
     * Goes through the same save, re-prepare and tracking steps as the pause button before
     * shutting the service down.
     */
    fun stop() {
        // First save state and pause like we do when the user presses pause
        pause()
        // Observers see the stopped flag only after this coroutine runs, which can be after the
        // calls below have returned.
        lifecycleScope.launch(Dispatchers.Default) {
            isStopped.emit(true)
        }
        // Remove the player from the notification and stop the foreground service
        playerNotificationManager.setPlayer(null)
        // Same split as onTaskRemoved: the notification is removed from API 33 and kept below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            stopForeground(STOP_FOREGROUND_REMOVE)
        } else {
            stopForeground(false)
        }
        // Ends a started service; it is destroyed only once no clients are still bound.
        stopSelf()
    }

    companion object {
        /**
         * The extra key must match the one handleIntent reads; with no episode the intent just
         * starts or binds the service without changing what is playing.
         */
        fun createIntent(context: Context, podcastEpisode: PodcastEpisode? = null): Intent {
            val intent = Intent(context.applicationContext, PodcastService::class.java)
            if (podcastEpisode != null) {
                intent.putExtra("PODCAST_EPISODE_KEY", podcastEpisode)
            }
            return intent
        }

    }

    /**
     * Gives clients in the same process direct access to this instance, so they can call its
     * methods and collect its flows.
     */
    inner class LocalBinder : Binder() {
        fun getService(): PodcastService = this@PodcastService
    }
}
