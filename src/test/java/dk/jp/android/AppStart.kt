package dk.jp.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import backend.BackendServer
import dk.jp.android.features.articleList.ArticleListActivity
import dk.jp.common.SecureDnsHttpClient
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork

/**
 * Starts the app against the backend stand-in and writes a PNG of its main screen:
 * `mvn -B -o test -Dtest=AppStart` (left out of the normal test run by the pom).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {
    @Test
    fun start() {
        val server = BackendServer(File("stubs/backend/content"), 0).start()
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        // The host's network comes up, as a device reports it
        val connectivity = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(1)) }
        try {
            val activity = Robolectric.buildActivity(ArticleListActivity::class.java).setup().get()
            // Main looper first, then a bounded wait for work on background threads.
            repeat(100) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(30)
            }
            val root = activity.window.decorView
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File(System.getProperty("appstart.png") ?: "target/screenshots/AppStart.png").absoluteFile
            out.parentFile.mkdirs()
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("AppStart: main screen written to $out")
        } finally {
            SecureDnsHttpClient.localBackendUrl = null
            server.stop()
        }
    }
}
