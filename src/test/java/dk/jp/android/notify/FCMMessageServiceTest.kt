/*
 * Sets up the FCM service under Robolectric and hands it a data message. It then reads the posted
 * notification back from the shadow NotificationManager by id 12345, the same as the data's id.
 * Finally it checks that the content intent targets ArticleListActivity and carries the id extra.
 */
package dk.jp.android.notify

import android.app.NotificationManager
import com.google.firebase.messaging.RemoteMessage
import dk.jp.android.features.articleList.ArticleListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A push delivered to the service gives a notification whose tap opens the article list on the article. */
@RunWith(RobolectricTestRunner::class)
class FCMMessageServiceTest {
    @Test
    fun pushOpensArticleListOnTheArticle() {
        val service = Robolectric.setupService(FCMMessageService::class.java)
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("message", "Breaking")
            .addData("id", "12345")
            .build()
        service.onMessageReceived(message)

        val manager = service.getSystemService(NotificationManager::class.java)
        // The lookup by 12345 expects the service to use the article id as the notification id;
        // under any other id this returns null and the next line fails.
        val notification = shadowOf(manager).getNotification(12345)
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(ArticleListActivity::class.java.name, intent.component?.className)
        assertEquals("12345", intent.getStringExtra("id"))
    }
}
