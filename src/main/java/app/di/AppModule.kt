/*
 * Wires the application's object graph for Hilt, choosing between alternative implementations by
 * reading AppConfig flags when each provider runs. Several providers feed one another. The
 * FirebaseRemoteConfig instance is shared by the update manager, status-message handler,
 * subscription matrix, remote-config fetcher and VelvaToService. ConsentManagement feeds the
 * device information, which feeds the auth manager, BFFService and AnalyticsTracker. The data
 * repository feeds both the frontpage getter and the reading list. Because provideDataRepository
 * and provideFrontpageRepository read the same flag, a BFFRepository always pairs with
 * FrontpageArticleListDataGetter, and a FirestoreRepository always pairs with
 * CAPIArticleListDataGetter.
 */
package app.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import app.articlelist2.ArticleListDataGetter
import app.articlelist2.CAPIArticleListDataGetter
import app.articlelist2.FrontpageArticleListDataGetter
import app.auth.FirebaseAuthHelper
import config.AppConfig
import consent.ConsentManagement
import app.consent.mock.MockConsentManagement
import app.consent2.UsercentricsConsentManagement
import app.network.bff.BFFService
import app.velvato.FetchRemoteConfigData
import app.velvato.InAppUpdateManager
import app.velvato.VelvaToService
import app.velvato.StatusMessageHandler
import app.velvato.SubscriptionMatrix
import app.readinglist.BFFReadingListRepository
import app.readinglist2.LocalReadingListRepository
import readinglist.ReadingListRepository
import app.sync.BFFRepository
import app.sync.BFFRepositoryContract
import app.sync.FirestoreRepository
import auth.DebugAuthManager
import auth.createConfig
import auth2.ApplicationFunctions
import auth2.AppAuthManager
import auth2.AuthManagerApi
import auth2.OpenIdConnectAuthManager
import activityutils.AnalyticsTracker
import activityutils.AppDeviceInformation
import app.linkresolver.LinkResolver
import app.linkresolver.LinkResolverDisabled
import app.linkresolver.LinkResolverEnabled
import config.OpenIdConnectConfig
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import dk.jp.android.features.roomStorage.JPRoomDatabase
import dk.jp.common.JPLog
import serialization.ApiResponse
import serialization.ApiSuccess
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

/**
 * Provider functions that choose implementations from AppConfig flags. Those marked @Singleton
 * build one object for the application; the others build a new object for each injection.
 */
@Module
@InstallIn(SingletonComponent::class)
class AppModule {
    /**
     * Unscoped, so each injection point gets a fresh resolver and the flag is read again on every
     * call.
     */
    @Provides
    fun provideArticleReadTracker(): LinkResolver {
        return if (AppConfig.register_article_is_read) {
            LinkResolverEnabled()
        } else {
            LinkResolverDisabled()
        }
    }

    @Provides
    @Singleton
    fun provideAuthManager(
        @ApplicationContext applicationContext: Context,
        serializationInterface: ApiResponse,
        firebaseAuthHelper: FirebaseAuthHelper,
        openIdConnectAuthManagerConfiguration: OpenIdConnectConfig,
        deviceInformationInterface: ApplicationFunctions,
    ): AuthManagerApi {
        // useMedieLogin picks between two AuthManagerApi implementations built from the same
        // dependencies; only the parameter name for the device information differs between them.
        val authManager: AuthManagerApi = if (AppConfig.useMedieLogin) {
            AppAuthManager(
                applicationContext = applicationContext,
                serializationInterface = serializationInterface,
                firebaseAuthHelper = firebaseAuthHelper,
                openIdConnectAuthManagerConfiguration = openIdConnectAuthManagerConfiguration,
                neededApplicationFunctions = deviceInformationInterface,
            )
        } else {
            OpenIdConnectAuthManager(
                applicationContext = applicationContext,
                serializationInterface = serializationInterface,
                firebaseAuthHelper = firebaseAuthHelper,
                openIdConnectAuthManagerConfiguration = openIdConnectAuthManagerConfiguration,
                deviceInformationInterface = deviceInformationInterface,
            )
        }

        // With the debug menu on, the chosen manager is wrapped rather than replaced. Every
        // consumer of AuthManagerApi, including AnalyticsTracker and the reading list, then
        // receives the DebugAuthManager in front of the real one.
        return if (AppConfig.debug_menu_enabled) {
            DebugAuthManager(authManager)
        } else {
            authManager
        }
    }

    @Provides
    @Singleton
    fun provideBffService(
        serializationInterface: ApiResponse,
        firebaseAuthHelper: FirebaseAuthHelper,
        deviceInformationInterface: ApplicationFunctions,
        jpRoomDatabase: JPRoomDatabase,
    ): BFFService {
        // Requesting this builds ApplicationFunctions first, which in turn builds
        // ConsentManagement, so consent setup happens before the service exists.
        val bffService = BFFService(
            apiResponse = serializationInterface,
            firebaseAuthHelper = firebaseAuthHelper,
            appFunctions = deviceInformationInterface,
            database = jpRoomDatabase,
        )

        return bffService
    }

    @Provides
    @Singleton
    fun provideConsentManagement(@ApplicationContext applicationContext: Context): ConsentManagement {
        // Usercentrics is used only when both the flag is set and this identifier is not blank;
        // otherwise the mock stands in.
        val identifier = "<usercentrics-settings-id>"
        val canUseUsercentrics = identifier.isBlank().not()

        // Kotlin's infix and evaluates both operands without short-circuiting. If either operand
        // is false, the else branch returns a MockConsentManagement built from the context alone.
        if (AppConfig.usercentricsEnabled and canUseUsercentrics) {
            val actualImplementation = UsercentricsConsentManagement(applicationContext)
            // In debug builds the real Usercentrics object is still created and handed to the mock
            // as realConsentManagement, so the mock holds it rather than standing alone.
            if (AppConfig.debug_menu_enabled) {
                return MockConsentManagement(
                    applicationContext = applicationContext,
                    realConsentManagement = actualImplementation,
                )
            } else {
                return actualImplementation
            }
        } else {
            return MockConsentManagement(applicationContext)
        }
    }

    fun clearFirestoreDatabase() {
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.IO) {
            try {
                Firebase.firestore.clearPersistence().await()
            } catch (exception: Exception) {
                JPLog.logThrowable(
                    Firebase.crashlytics,
                    tag = "Migration",
                    throwable = exception,
                )
            }
        }
    }

    @Provides
    @Singleton
    fun provideDataRepository(
        firebaseAuthHelper: FirebaseAuthHelper,
        fetchRemoteConfigData: FetchRemoteConfigData,
        bffService: BFFService,
    ): BFFRepositoryContract {
        // Choosing the BFF first clears Firestore's local persistence; the Firestore branch leaves
        // it in place.
        val repository = if (AppConfig.use_bff_for_frontpages) {
            clearFirestoreDatabase()

            BFFRepository(fetchRemoteConfigData, firebaseAuthHelper, bffService)
        } else {
            FirestoreRepository(fetchRemoteConfigData, firebaseAuthHelper, bffService)
        }

        return repository
    }

    @Provides
    @Singleton
    fun provideDeviceInformation(
        @ApplicationContext applicationContext: Context,
        abstractConsentManagement: ConsentManagement,
    ): ApplicationFunctions {
        return AppDeviceInformation(applicationContext, abstractConsentManagement)
    }

    @Provides
    @Singleton
    fun provideFetchRemoteConfigData(
        firebaseRemoteConfig: FirebaseRemoteConfig,
        inAppUpdateManager: InAppUpdateManager,
        statusMessageHandler: StatusMessageHandler,
        subscriptionMatrix: SubscriptionMatrix,
    ): FetchRemoteConfigData {
        return FetchRemoteConfigData(
            remoteConfig = firebaseRemoteConfig,
            inAppUpdateManager = inAppUpdateManager,
            statusMessageHandler = statusMessageHandler,
            subscriptionMatrix = subscriptionMatrix,
        )
    }

    @Provides
    fun provideFirebaseAuthHelper(): FirebaseAuthHelper {
        // Unscoped, so each injection calls getInstance again; whether that yields one shared
        // object depends on FirebaseAuthHelper.
        return FirebaseAuthHelper.getInstance()
    }

    @Provides
    @Singleton
    fun provideFrontpageRepository(
        dataRepository: BFFRepositoryContract,
    ): ArticleListDataGetter {
        val repository = if (AppConfig.use_bff_for_frontpages) {
            FrontpageArticleListDataGetter(dataRepository = dataRepository)
        } else {
            CAPIArticleListDataGetter(dataRepository = dataRepository)
        }

        return repository
    }

    @Provides
    @Singleton
    fun provideInAppUpdateManager(
        firebaseRemoteConfig: FirebaseRemoteConfig,
    ): InAppUpdateManager {
        val inAppUpdateManager = InAppUpdateManager(
            remoteConfig = firebaseRemoteConfig
        )

        return inAppUpdateManager
    }

    @Provides
    @Singleton
    fun provideJpRoomDatabase(@ApplicationContext applicationContext: Context): JPRoomDatabase {
        val instance = JPRoomDatabase.getInstance(applicationContext)

        return instance
    }

    /**
     * Returns an AnalyticsTracker despite the method name. Requesting it builds the auth manager,
     * device information and consent management if they do not exist yet.
     */
    @Provides
    @Singleton
    fun provideSessionService(
        @ApplicationContext applicationContext: Context,
        deviceInformationInterface: ApplicationFunctions,
        authManager: AuthManagerApi,
    ): AnalyticsTracker {
        return AnalyticsTracker(
            applicationContext = applicationContext,
            deviceInformationInterface = deviceInformationInterface,
            authManager = authManager,
        )
    }

    @Provides
    @Singleton
    fun provideRemoteConfig(): FirebaseRemoteConfig {
        // Firebase.remoteConfig is the default Firebase app's instance, so the settings below
        // apply to every user of it.
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // 12 * 60 = 720 seconds; fetches made sooner than this after the last successful fetch
            // are answered from the cache.
            minimumFetchIntervalInSeconds = 12 * 60 // 12 minutes
        }

        // The returned Task is not awaited, so the instance is handed out while the settings may
        // still be applying.
        remoteConfig.setConfigSettingsAsync(configSettings)

        return remoteConfig
    }

    @Provides
    @Singleton
    fun provideRemoteConfigService(
        serializationInterface: ApiResponse,
        firebaseRemoteConfig: FirebaseRemoteConfig,
        fetchRemoteConfigData: FetchRemoteConfigData,
    ): VelvaToService {
        return VelvaToService(
            serializationInterface = serializationInterface,
            remoteConfig = firebaseRemoteConfig,
            fetchRemoteConfigData = fetchRemoteConfigData,
        )
    }

    @Provides
    fun provideOpenIdConnectConfiguration(
        @ApplicationContext applicationContext: Context
    ): OpenIdConnectConfig {
        return OpenIdConnectConfig.createConfig(applicationContext)
    }

    @Provides
    @Singleton
    fun provideReadingListService(
        authManager: AuthManagerApi,
        dataRepository: BFFRepositoryContract,
        bffService: BFFService,
    ): ReadingListRepository {
        // The local repository is built even when the remote one is returned, because
        // BFFReadingListRepository takes it as its migration source.
        val local = LocalReadingListRepository(dataRepository)

        if (AppConfig.can_use_bff_for_reading_list) {
            val remote = BFFReadingListRepository(
                authManager = authManager,
                migrationLocalReadingListRepository = local,
                bffService = bffService,
            )

            return remote
        }

        return local
    }


    @Provides
    fun provideSerializationInterface(): ApiResponse {
        // Unscoped, so each injection point receives its own ApiSuccess instance.
        return ApiSuccess()
    }

    @Provides
    @Singleton
    fun provideStatusMessageHandler(firebaseRemoteConfig: FirebaseRemoteConfig): StatusMessageHandler {
        return StatusMessageHandler(
            remoteConfig = firebaseRemoteConfig,
        )
    }

    @Provides
    @Singleton
    fun provideSubscriptionMatrix(
        firebaseRemoteConfig: FirebaseRemoteConfig,
    ): SubscriptionMatrix {
        return SubscriptionMatrix(
            remoteConfig = firebaseRemoteConfig,
        )
    }
}
