package dk.jp.android.utils

import auth2.ShadowCrashlytics
import backend.BackendServer
import dk.jp.android.entities.spreaker.showEpisodes.SpreakerShowEpisodes
import dk.jp.common.SecureDnsHttpClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCrashlytics::class], instrumentedPackages = ["com.google.firebase.crashlytics"])
class DownloadClassAsyncTest {
    /**
     * A new server is started for each test instance, from the same content folder the other tests
     * read.
     */
    private val server = BackendServer(File("stubs/backend/content")).start()

    @After
    fun tearDown() {
        // Cleared before the stop, so no later request reaches a server that is going away.
        SecureDnsHttpClient.localBackendUrl = null
        server.stop()
    }

    @Test
    fun showEpisodesAreDecodedNewestFirst() = runBlocking {
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        val episodes = SpreakerShowEpisodes.getHttpUrlFromId("5001")
            .downloadClassAsync<SpreakerShowEpisodes>().await()!!

        val items = episodes.response.items
        assertEquals(listOf(7001, 7002), items.map { it.episodeId })
        assertEquals(5001, items[0].showId)
        assertEquals(240000L, items[0].duration)
        assertEquals("${server.baseUrl}/v2/episodes/7001/play", items[0].playbackUrl)
        assertEquals("Songbirds and their winter routes", items[0].title)
        assertEquals("2026-12-15 06:00:00", items[0].publishedAt)
        assertNull(episodes.response.nextUrl)
    }
}
