/*
 * Runs BFFService against a BackendServer serving stub content and an in-memory Room database. A
 * menu fetched online must still be served from the database after the server stops. A reading
 * list check made without a session must come back UNAUTHORIZED.
 */
package app.network.bff

import activityutils.DeviceInformationHolder
import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import app.auth.FirebaseAuthHelper
import app.sync.LoadStrategy
import app.sync.SyncStatus
import backend.BackendServer
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.SecureDnsHttpClient
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import readinglist.ToggleResult
import serialization.ApiSuccess

@RunWith(RobolectricTestRunner::class)
class BFFServiceTest {
    /**
     * The server starts when the test instance is built. JUnit builds a new instance for each
     * test, so each test gets its own server.
     */
    private val server = BackendServer(File("stubs/backend/content"), 0).start()
    private lateinit var database: JPRoomDatabase
    private lateinit var service: BFFService

    // The app's own device information, as Hilt hands it to the app.
    private val device by lazy { DeviceInformationHolder(ApplicationProvider.getApplicationContext<Context>()).deviceInformation }

    @Before
    fun setUp() {
        // Points the HTTP client at the stub. tearDown resets it to null so later tests don't
        // reach this server.
        SecureDnsHttpClient.localBackendUrl = server.baseUrl
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Each test starts with an empty database, so cached data can only come from the online
        // fetch in that same test.
        database = Room.inMemoryDatabaseBuilder(context, JPRoomDatabase::class.java).allowMainThreadQueries().build()
        // As AppModule.provideBffService builds it
        service = BFFService(apiResponse = ApiSuccess(), firebaseAuthHelper = FirebaseAuthHelper(), appFunctions = device, database = database)
    }

    @After
    fun tearDown() {
        server.stop()
        SecureDnsHttpClient.localBackendUrl = null
        database.close()
    }

    @Test
    fun menuComesFromTheBackendAndIsKeptForOfflineUse() = runBlocking {
        val online = service.fetchMenu(LoadStrategy.ONLINE)
        assertEquals(SyncStatus.OK, online.syncStatus)
        assertTrue(online.value!!.getFrontpageIds().isNotEmpty())

        // With the server down, the offline fetch can only answer from what the online fetch
        // stored.
        server.stop()
        val offline = service.fetchMenu(LoadStrategy.OFFLINE)
        assertEquals(SyncStatus.CACHE, offline.syncStatus)
        // The frontpage ids served from the cache must match the online ones exactly.
        assertEquals(online.value!!.getFrontpageIds(), offline.value!!.getFrontpageIds())
    }

    @Test
    fun readingListCheckWithoutSessionIsUnauthorized() = runBlocking {
        val body = "{}".toRequestBody("application/json".toMediaType())
        // The FirebaseAuthHelper was created fresh and no login happened, so the request carries
        // no session.
        assertEquals(ToggleResult.UNAUTHORIZED, service.fetchArticleAccess(body, 1, LoadStrategy.ONLINE))
    }
}
