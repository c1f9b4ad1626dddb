/*
 * Turns each incoming Firebase message into a local notification that opens ArticleListActivity
 * with the message's id and url as extras. onMessageReceived reads the payload through keys taken
 * from string resources and tags Crashlytics with the values. It then builds the notification,
 * derives one number used as both the PendingIntent request code and the notification id, ensures
 * the common channel exists and posts. Failures are reported to Crashlytics instead of being
 * thrown.
 */
package dk.jp.android.notify

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import activityutils.getSimpleClassName
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.JPLog
import no.energiwatch.R

class FCMMessageService : FirebaseMessagingService() {

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val crashlytics = Firebase.crashlytics
        try {
            val notificationManager = NotificationManagerCompat.from(applicationContext)
            val notificationsEnabled = notificationManager.areNotificationsEnabled()

            // When the user has disabled notifications, the message is dropped without any work.
            if (notificationsEnabled) {
                val keyMessage = getString(R.string.firebase_cloud_messages_key_message)
                val keyId = getString(R.string.firebase_cloud_messages_key_id)
                val keyUrl = getString(R.string.firebase_cloud_messages_key_url)
                val message = remoteMessage.data[keyMessage]
                val (sectionOrTemplateId: String?, url: String?) = remoteMessage.data[keyId] to remoteMessage.data[keyUrl]
                // RemoteMessage.ttl is in seconds, so 3600 becomes 3,600,000 ms for
                // setTimeoutAfter; on failure the timeout is simply left unset.
                val ttlMs = try {
                    remoteMessage.ttl * 1000L
                } catch (ex: Exception) {
                    crashlytics.recordException(ex)
                    null
                }
                // The data payload's message wins over the notification body; when both are null,
                // the notification has no text.
                val titleMessage = message ?: remoteMessage.notification?.body

                // Custom keys ride along on any report recorded later; null values become empty
                // strings.
                crashlytics.setCustomKey(keyId, sectionOrTemplateId ?: "")
                crashlytics.setCustomKey(keyUrl, url ?: "")
                crashlytics.setCustomKey(keyMessage, titleMessage ?: "")

                val title = remoteMessage.notification?.title ?: getString(R.string.app_name)

                val notificationBuilder = NotificationCompat.Builder(this, "NOTIFICATION_CHANNEL_COMMON")
                    .setSmallIcon(
                        R.drawable.ic_logo_simple_notification,
                        100
                    )
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setStyle(
                        NotificationCompat.BigTextStyle()
                            .bigText(titleMessage)
                    )
                    .setColor(Color.WHITE)
                    .setPriority(1)
                    .setContentText(titleMessage)
                    .apply {
                        val sentTime = remoteMessage.sentTime
                        // The timestamp is shown only for a positive sent time.
                        setWhen(sentTime).setShowWhen(sentTime > 0)
                        ttlMs?.also { setTimeoutAfter(it) }
                    }
                // Example: id "42" gives 42, while "abc" is recorded and, like a missing id, falls
                // back to the current time truncated to Int. Because this number is also the
                // notification id, a repeat of the same numeric id replaces the earlier
                // notification, and FLAG_UPDATE_CURRENT replaces its intent extras.
                val requestCode = sectionOrTemplateId?.let { id ->
                    try {
                        id.toInt()
                    } catch (ex: NumberFormatException) {
                        crashlytics.recordException(ex)
                        null
                    }
                } ?: System.currentTimeMillis().toInt()
                val notificationIntent = Intent(this, ArticleListActivity::class.java).apply {
                    // If ArticleListActivity is already in the task, the activities above it are
                    // cleared.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    sectionOrTemplateId?.also {
                        putExtra(keyId, it)
                    }
                    url?.also { putExtra(keyUrl, it) }
                }
                // FLAG_IMMUTABLE exists only from API 23, so older versions get just
                // FLAG_UPDATE_CURRENT.
                val pendingFlag = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
                val intent = PendingIntent.getActivity(this, requestCode, notificationIntent, pendingFlag)
                notificationBuilder.setContentIntent(intent)

                // Removes the channel with the lowercase id if one exists; a failure is recorded
                // and posting continues.
                try {
                    notificationManager.deleteNotificationChannel("notification_channel_common")
                } catch (ex: Exception) {
                    crashlytics.recordException(ex)
                }

                // Channels exist only from API 26, and creating one with an existing id updates
                // it, so repeating this for every message keeps a single channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    val name = getString(R.string.notification_channel_common_name)
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel("NOTIFICATION_CHANNEL_COMMON", name, importance)
                    mChannel.enableVibration(true)
                    mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC

                    notificationManager.createNotificationChannel(mChannel)
                }

                notificationManager.notify(requestCode, notificationBuilder.build())
            }
        } catch (ex: java.lang.Exception) {
            crashlytics.recordException(ex)
        }
    }

    /**
     * The token is only logged here, not sent anywhere.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        JPLog.logDebug(getSimpleClassName(), "Got a new Token")
    }
}
