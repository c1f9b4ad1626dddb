/*
 * Checks how banner slots come from an article template and from a front-page banner config, and
 * that a reader with ad-free access gets no ad. ReaderApp supplies its auth manager through the
 * Hilt generated-component hook. That manager does nothing on any call except expose a mutable
 * access flow, so the test switches ad-free access by writing to the flow. Decoding uses the Json
 * configuration from ApiSuccess, so the JSON here is read with the same settings as API responses.
 */
package dk.jp.android.features.bannerAds

import activityutils.DependencyHolder
import ads.AdState
import android.app.Application
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import auth2.ActivityFunctions
import auth2.AuthManagerApi
import dagger.hilt.internal.GeneratedComponent
import dagger.hilt.internal.GeneratedComponentManager
import dk.jp.android.entities.capi.template.ArticleTemplate
import dk.jp.android.entities.frapi.frontpage.banners.Banners
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import java.lang.ref.WeakReference
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.decodeFromString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import serialization.ApiSuccess

/** An application whose signed-in reader has ad-free access only when a test says so. */
class ReaderApp : Application(), GeneratedComponentManager<Any> {
    /**
     * Starts with every flag false and the nullable fields null, which is a signed-out reader; the
     * test later copies it with isLoggedIn and hasAdFreeAccess set to true.
     */
    val access = MutableStateFlow(UserAccessData(false, false, false, false, null, null, false, false, false, false, false, null))
    private val authManager = object : AuthManagerApi {
        override suspend fun login(neededActivityFunctionsReference: WeakReference<ActivityFunctions>) = Unit
        override suspend fun refresh() = Unit
        override suspend fun logout(neededActivityFunctionsReference: WeakReference<ActivityFunctions>) = Unit
        override suspend fun fetchUserData() = null
        override suspend fun handleAuthResponse(data: Intent?) = Unit
        override fun getClientId() = ""
        override fun getUserAccessDataFlow() = access
    }

    /**
     * Robolectric creates ReaderApp as the application, so Hilt entry-point lookups cast this
     * object and receive the fake auth manager as the component.
     */
    override fun generatedComponent(): Any = object : GeneratedComponent, DependencyHolder.DependencyEntryPoint {
        override val component = authManager
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(application = ReaderApp::class)
class BannerPlacementTest {
    private val json = ApiSuccess().json

    @Test
    fun bannerBlocksAndZoneBannersGetAdsButAnAdFreeReaderSeesNone() {
        val template = json.decodeFromString<ArticleTemplate>("""{"blocks":[
            {"type":"Banner","banners":[{"alias":"article_top","size":{"width":"320","height":"250"}}]},
            {"type":"ArticleList"},{"type":"Banner","banners":[{"alias":"inline","size":{"width":"auto"}}]}]}""")
        // Only the two Banner blocks become ads and the ArticleList block is skipped. The second
        // banner, with width auto and no height, yields no small-screen placement.
        val ads = template.toBannerAdsList()
        assertEquals(2, ads.size)
        assertEquals("article_top", ads[0].smallScreen?.inventoryCode)
        assertNull(ads[1].smallScreen)

        val zoneAds = json.decodeFromString<Banners>("""{"app":{"nativeAppBanners":{"smallScreen":
            {"inventoryId":"fp","noConsentInventoryId":"fp_nc","sizes":[{"width":320,"height":250}]},
            "largeScreen":null}}}""").toBannerAds()!!
        // A null nativeAppBanners gives null rather than an empty result.
        assertNull(json.decodeFromString<Banners>("""{"app":{"nativeAppBanners":null}}""").toBannerAds())

        val app = ApplicationProvider.getApplicationContext<ReaderApp>()
        val banner = BannerAdViewCompat(app)
        assertTrue(banner.setContent(zoneAds))
        banner.attach()
        // While the access flow is still signed out, setContent accepts the zone ads and slot 0
        // shows. The inventory code is the no-consent id fp_nc rather than fp.
        assertEquals(AdState.SHOW, banner.stateFor(0))
        assertEquals("fp_nc", banner.inventoryCode)
        // a recycled row activates its banner again, and the next attach requests a new ad
        banner.activate()
        banner.attach()
        assertEquals(AdState.SHOW, banner.stateFor(0))

        app.access.value = app.access.value.copy(isLoggedIn = true, hasAdFreeAccess = true)
        val adFree = BannerAdViewCompat(app)
        // The zone ads are the same, but ad-free access is set before this view is created, so
        // setContent returns false and the slot stays disabled.
        assertFalse(adFree.setContent(zoneAds))
        assertEquals(AdState.DISABLED, adFree.stateFor(0))
    }
}
