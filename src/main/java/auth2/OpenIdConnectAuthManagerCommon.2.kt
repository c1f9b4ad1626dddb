package auth2

import app.userinfo.AccessManagement
import app.userinfo.UserInfoManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast
import authrequest.LoginRequest
import authrequest.LoginServiceOptions
import browser.BrowserCallback
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import compat.ContextHelper
import config.OpenIdConnectConfig
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementResponse
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import dk.jp.jpauthmanager.entities.bff.accessManagement.UserAccess
import dk.jp.jpauthmanager.entities.bff.accessManagement.UserSession
import dk.jp.jpauthmanager.entities.internal.AccessManagementResponseState
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import app.auth.FirebaseAuthHelper
import http.WebRequest
import http.WebRequestBody
import http.WebUrl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import net.openid.appauth.AuthorizationException
import org.json.JSONException
import serialization.SerializationInterface
import util.BusyState
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

abstract class OpenIdConnectAuthManagerCommon (private val applicationContext: Context,
                                               private val serializationInterface: SerializationInterface,
                                               private val firebaseAuthHelper: FirebaseAuthHelper,
                                               private val openIdConnectAuthManagerConfiguration: OpenIdConnectConfig,
                                               private val deviceInformationInterface: DeviceInformationInterface,
): OpenIdConnectAuthManager{

    companion object{
        private const val TAG = "OAuthAuthManagerCommon"

        private const val WATCH_USER_SESSION_LIMIT = "watchUserSessionId"

        /**
         * A null value removes the key, so a later read returns null.
         */
        fun setWatchUserSessionId(jpAuthPreferences: SharedPreferences, value: String?) {
            jpAuthPreferences.edit().putString(WATCH_USER_SESSION_LIMIT, value).apply();
        }

        fun getWatchUserSessionId(jpAuthPreferences: SharedPreferences): String? {
            return jpAuthPreferences.getString(WATCH_USER_SESSION_LIMIT, null);
        }

    }

    private var endSessionEndpoint: String? = null

    var browserIntent: Intent? = null;
    private var browserCallback: BrowserCallback? = null
    var activityReference: WeakReference<NeededActivityFunctions>? = null;

    private val authStateManager = AuthStateManager(applicationContext)

    private val authService: net.openid.appauth.d_2 by lazy {
        net.openid.appauth.d_2(getContext(), getAuthorizationConfiguration());
    };

    private val crashlytics = Firebase.crashlytics

    private val accessDataFlow: MutableStateFlow<UserAccessData> by lazy {
        // Built on first use, after construction, so the atomic flags declared further down
        // already exist. The first value comes from stored user info and counts as waiting while a
        // refresh is running or one was cancelled.
        MutableStateFlow(buildUserAccessData(null, refreshInProgress.get() || needsRefresh.get())) } ;

    private val authConfig: OpenIdConnectConfig = openIdConnectAuthManagerConfiguration
    private val userInfoStore: UserInfoManager = UserInfoManager(applicationContext, serializationInterface)

    /**
     * Seeded from the stored user info and watch session id, so the state has values before any
     * network response arrives.
     */
    private val accessManagementState by lazy {
        val info = userInfoStore.getUserInfo();
        AccessManagement(getContext(),
            getSerializationInterface(),
            deviceInformationInterface,
            openIdConnectAuthManagerConfiguration,
            firebaseAuthHelper,
            AccessManagementResponse(false, UserAccess(getGrantAccess2(), info.hasAdFreeAccess, hasAccessWithoutLogin(), getGrantAccessLight2(), info.hasGiftGrant, info.hasReadingListGrant, UserSession(isAccessGrantedOffline(), getWatchUserSessionId(getAuthPreferences()))), dk.jp.jpauthmanager.entities.bff.accessManagement.UserInfo(info.emailAddress, info.nameOfUser, info.ssoId)));
    }

    private val configurationUri: Uri?

    init {
        // A URI that fails to parse is logged and leaves this null instead of failing
        // construction.
        configurationUri = try {
            Uri.parse(openIdConnectAuthManagerConfiguration.getUri());
        } catch (ex: java.lang.Exception) {
            JPLog.logThrowable(crashlytics, TAG, ex, "");
            null
        }
    }

    private val busyState = BusyState()
    private val refreshInProgress = AtomicBoolean(false)
    private val needsRefresh = AtomicBoolean(false)
    private var browserUnsupported = AtomicBoolean(false)

    abstract fun getAuthorizationConfiguration(): LoginServiceOptions;

    @Throws(JSONException::class)
    abstract fun storeAuthorizationRequest(authorizationRequest: LoginRequest);

    fun getAuthServiceOrNull(): net.openid.appauth.d_2 {
        return authService;
    }

    fun getCoroutineScope(): CoroutineScope {
        // When the activity is gone or was never set, this falls back to a fresh scope that no
        // lifecycle cancels.
        return activityReference?.get()?.getCoroutineScope() ?: CoroutineScope(EmptyCoroutineContext);
    }

    override fun getAccessDataStateFlow(): StateFlow<UserAccessData> {
        return getUserAccessDataFlow();
    }

    open fun getUserName(): String {
        return userInfoStore.getUserInfo().nameOfUser ?: ""
    }

    open fun getEmailAddress(): String? {
        return userInfoStore.getUserInfo().emailAddress
    }

    fun getAuthConfig(): OpenIdConnectConfig {
        return authConfig
    }

    fun getConfigurationUri(): Uri? {
        return configurationUri
    }

    fun getSerializationInterface(): SerializationInterface {
        return serializationInterface
    }

    fun getUserAccessDataFlow(): MutableStateFlow<UserAccessData> {
        return accessDataFlow
    }

    fun getAccessManagementState(): AccessManagement {
        return accessManagementState
    }

    fun getContext(): Context {
        return applicationContext;
    }

    fun getAuthPreferences(): SharedPreferences {
        // Every preference this class reads or writes lives in this one private file.
        val customTabsIntent = applicationContext.getSharedPreferences(
            "auth_browser", Context.MODE_PRIVATE
        );
        return customTabsIntent
    }

    fun getEndSessionEndpoint(): String? {
        return endSessionEndpoint
    }

    fun setEndSessionEndpoint(endSessionEndpoint: String?) {
        this.endSessionEndpoint = endSessionEndpoint
    }

    fun getBrowserPackageName(): String? {
        return getAuthPreferences().getString("browser_packagename", null);
    }

    fun setBrowserPackageName(value: String?) {
        getAuthPreferences().edit().putString("browser_packagename", value).apply();
    }

    fun setWatchDeviceLimitReached(value: Boolean) {
        getAuthPreferences().edit().putBoolean("watchDeviceLimitReached", value).apply()
    }

    fun getWatchDeviceLimitReached(): Boolean {
        val userInfo = getAuthPreferences().getBoolean("watchDeviceLimitReached", false)
        return userInfo;
    }

    fun getBrowserCallback(): BrowserCallback? {
        return browserCallback
    }

    fun setBrowserCallback(value: BrowserCallback?) {
        this.browserCallback = value
    }

    open fun isAuthenticated(): Boolean{
        return authStateManager.isAuthorized();
    }

    open fun getGrantAccess2(): Boolean{
        return userInfoStore.getUserInfo().grantAccess
    }

    open fun getGrantAccessLight2(): Boolean{
        return userInfoStore.getUserInfo().grantAccessLight
    }

    open fun hasAdFreeAccess(): Boolean{
        return userInfoStore.getUserInfo().hasAdFreeAccess
    }

    fun hasAccessWithoutLogin(): Boolean{
        // True only for a signed-out user whose stored info still grants access.
        return !isAuthenticated() && getGrantAccess2();
    }

    open fun hasGiftGrant(): Boolean {
        return userInfoStore.getUserInfo().hasGiftGrant
    }

    fun hasReadingListGrant(): Boolean {
        return userInfoStore.getUserInfo().hasReadingListGrant
    }

    open fun isAccessGrantedOffline() : Boolean{
        // Offline access mirrors the stored watch-device-limit flag.
        return getWatchDeviceLimitReached();
    }

    override fun getDebugInfo(): String {
        return "UserInfo: " + userInfoStore.getUserInfo() + "\nStateInfo: " + authStateManager.getStateInfo()
    }

    fun runOnInit() {
        fetchAuthorizationConfiguration()
        // Runs in a scope not tied to any activity, so it keeps following the access state for the
        // life of the process. Each emission rebuilds the published data with the waiting flag
        // cleared.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            getAccessManagementState().getState().collect { state ->
                accessDataFlow.value = buildUserAccessData(state.accessManagementResponse, false)
            }
        }
        // A signed-out user still gets an access request with empty tokens, marked as the startup
        // call.
        if (!isAuthenticated()) {
            getCoroutineScope().launch(Dispatchers.IO) {
                refreshAccessData(Tokens(null, null), true)
            }
        }
    }

    // Loads the discovery document and prepares the browser intent for the authorization request.
    fun fetchAuthorizationConfiguration() {
        net.openid.appauth.e_2.a(Uri.parse(authConfig.getDiscoveryUri())) { serviceConfiguration, ex ->
            if (serviceConfiguration != null) {
                try {
                    val additionalParameters = LinkedHashMap<String, String>()
                    // A blank site is left out of the request entirely.
                    authConfig.getSite().takeIf { !it.isBlank() }?.let { site ->
                        additionalParameters["site"] = site
                    }
                    val authorizationRequest = LoginRequest.Builder(
                        serviceConfiguration,
                        authConfig.getClientId(),
                        "code",
                        Uri.parse(authConfig.getRedirectUri())
                    ).setAdditionalParameters(additionalParameters)
                        .setScopes(authConfig.getScopes())
                        .setPrompt(authConfig.getPrompt())
                        .build()
                    // If any of these three steps throws, the ones before it keep their effect and
                    // the browser is marked unsupported. A later launch then finishes the activity
                    // instead of opening a browser.
                    setBrowserPackageName(getAuthServiceOrNull().e().a)
                    browserIntent = getAuthServiceOrNull().c(authorizationRequest)
                    storeAuthorizationRequest(authorizationRequest)
                } catch (e: Exception) {
                    JPLog.logThrowable(crashlytics, TAG, e, "Browser not supported")
                    browserUnsupported.set(true)
                }
            }
            // The error is logged whether or not a configuration was also returned.
            if (ex != null) {
                JPLog.logThrowable(crashlytics, TAG, ex)
            }
        }
    }

    fun launchAuthorizationIntent() {
        // Returns silently when the activity has been collected.
        val activity = activityReference?.get() ?: return
        try {
            val intent = browserIntent
            // With no intent and the browser not marked unsupported, nothing happens. This covers
            // the configuration still loading.
            if (intent != null) {
                getBrowserPackageName()?.let { crashlytics.setCustomKey("BrowserPackageName", it) }
                activity.getAuthorizationLauncher().launch(intent)
            } else if (browserUnsupported.get()) {
                activity.finishActivity()
            }
        } catch (ex: Exception) {
            activity.finishActivity()
            browserUnsupported.set(true)
        }
    }

    override suspend fun login(neededActivityFunctionsReference: WeakReference<NeededActivityFunctions>) {
        // Each login or logout replaces the activity used for launching, toasts and the coroutine
        // scope.
        activityReference = neededActivityFunctionsReference
        if (shouldRun()) {
            launchAuthorizationIntent()
        }
    }

    override suspend fun logout(neededActivityFunctionsReference: WeakReference<NeededActivityFunctions>) {
        activityReference = neededActivityFunctionsReference
        if (shouldRun()) {
            doLogout()
        }
    }

    /**
     * Resumes on the main thread with the opposite of the unsupported flag. Cancelling clears the
     * refresh-in-progress flag.
     */
    suspend fun shouldRun(): Boolean = coroutineScope {
        suspendCancellableCoroutine<Boolean> { continuation ->
            launch(Dispatchers.Main) {
                if (continuation.isActive) continuation.resume(!browserUnsupported.get())
            }
            continuation.invokeOnCancellation { refreshInProgress.set(false) }
        }
    }

    override suspend fun handleAuthorizationResponse(data: Intent?) {
        // A missing result intent is logged and treated as a sign-out.
        if (data == null) {
            val element = Throwable().stackTrace[0]
            JPLog.logThrowable(crashlytics, TAG, Exception("E/$TAG: $element: unexpected intent call").fillInStackTrace())
            resetAuthState()
            return
        }
        val response = net.openid.appauth.c_2.h(data)
        val ex = AuthorizationException.fromIntent(data)
        // The auth state takes both the response and the exception before any branching, so a
        // failed response is recorded too.
        authStateManager.getAuthState().update(response, ex)
        if (ex == null && response != null) {
            getAuthServiceOrNull().f(response.f()) { tokenResponse, exception ->
                authStateManager.getAuthState().update(tokenResponse, exception)
                if (tokenResponse != null) {
                    crashlytics.log("I/$TAG: SUCCESS resp: $tokenResponse")
                    getCoroutineScope().launch(Dispatchers.IO) {
                        refreshAccessData(getFreshTokens())
                    }
                } else {
                    crashlytics.setCustomKey("authState", authStateManager.getStateInfo())
                    getCoroutineScope().launch(Dispatchers.IO) {
                        if (exception != null) exception.handleException() else resetAuthState()
                    }
                }
            }
            // Returns here so the reset below only runs when the authorization response failed or
            // was empty.
            return
        }
        if (ex != null) {
            ex.handleException()
        } else {
            JPLog.logThrowable(crashlytics, TAG, Exception("E/$TAG: empty authorization response").fillInStackTrace())
        }
        resetAuthState()
    }

    suspend fun resetAuthState() {
        authStateManager.clearAuthState()
        refreshAccessData(Tokens(null, null))
    }

    suspend fun AuthorizationException.handleException() {
        // Only these codes show the error toast and log out. Every exception, listed or not, is
        // logged below.
        when (this) {
            AuthorizationException.b_2.i,
            AuthorizationException.b_2.j,
            AuthorizationException.b_2.h,
            AuthorizationException.b_2.f,
            AuthorizationException.b_2.g -> {
                // The toast is posted to the main executor because this can run on an IO thread.
                // No toast is shown when the activity or its view is gone.
                activityReference?.get()?.getView()?.context?.let { context ->
                    ContextHelper.getMainExecutor(context).execute {
                        Toast.makeText(context, authConfig.getErrorMessage(), Toast.LENGTH_LONG).show()
                    }
                }
                doLogout()
            }
        }
        JPLog.logThrowable(crashlytics, TAG, this)
    }

    suspend fun doLogout() {
        coroutineScope {
            try {
                // The end-session request is sent only when the endpoint is non-blank and an id
                // token exists. Otherwise the local logout below runs on the main thread.
                val logoutJob = getEndSessionEndpoint()?.takeIf { !it.isBlank() }?.let { endSessionUrl ->
                    authStateManager.getAuthState().idToken?.let { idToken ->
                        // The end-session endpoint identifies the session through the id token hint.
                        val logoutUrl = WebUrl.parse(endSessionUrl).newBuilder().addQueryParameter("id_token_hint", idToken).build()
                        val logoutRequest = WebRequest.Builder().url(logoutUrl).get().build()
                        launch(Dispatchers.IO) {
                            getAccessManagementState().executeLogoutRequest(logoutRequest)
                            handleLogout()
                        }
                    }
                }
                if (logoutJob == null) {
                    launch(Dispatchers.Main) {
                        handleLogout()
                    }
                }
            } catch (ex: Exception) {
                activityReference?.get()?.finishActivity()
                browserUnsupported.set(true)
            }
        }
    }

    suspend fun handleLogout() {
        coroutineScope {
            // Clearing the auth state runs in its own coroutine, alongside the refresh below. The
            // enclosing scope waits for both.
            launch(Dispatchers.Default) {
                authStateManager.clearAuthState()
            }
            // Suspends until access data has been requested again with empty tokens.
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.Default) {
                    refreshAccessData(Tokens(null, null))
                    if (continuation.isActive) continuation.resume(Unit)
                }
                continuation.invokeOnCancellation { }
            }
        }
    }

    override suspend fun getAccessManagementRequestBody(): WebRequestBody = coroutineScope {
        suspendCancellableCoroutine<WebRequestBody> { continuation ->
            launch(Dispatchers.IO) {
                val body = getAccessManagementState().createRequestBody(getFreshTokensWithTimeout())
                if (continuation.isActive) continuation.resume(body)
            }
            continuation.invokeOnCancellation { refreshInProgress.set(false) }
        }
    }

    override suspend fun refreshAccessRights() {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    refreshAccessData(getFreshTokensWithTimeout())
                    if (continuation.isActive) continuation.resume(Unit)
                }
                // A cancelled refresh is remembered here. The flag is read only when the access
                // data flow is first created.
                continuation.invokeOnCancellation { needsRefresh.set(true) }
            }
        }
    }

    suspend fun refreshAccessData(tokens: Tokens, isOnInit: Boolean = false) {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    // The flag stays set for the length of the request. Cancellation also clears
                    // it.
                    refreshInProgress.set(true)
                    publishAccessState(getAccessManagementState().requestAccessData(tokens, isOnInit))
                    refreshInProgress.set(false)
                    if (continuation.isActive) continuation.resume(Unit)
                }
                continuation.invokeOnCancellation { refreshInProgress.set(false) }
            }
        }
    }

    suspend fun getFreshTokens(): Tokens = coroutineScope {
        suspendCancellableCoroutine<Tokens> { continuation ->
            launch(Dispatchers.IO) {
                val tokens = authStateManager.getFreshTokens(getAuthServiceOrNull())
                if (continuation.isActive) continuation.resume(tokens)
            }
            continuation.invokeOnCancellation { refreshInProgress.set(false) }
        }
    }

    suspend fun getFreshTokensWithTimeout(): Tokens = coroutineScope {
        suspendCancellableCoroutine<Tokens> { continuation ->
            launch(Dispatchers.IO) {
                val tokens = getFreshTokens()
                if (continuation.isActive) continuation.resume(tokens)
            }
            continuation.invokeOnCancellation { refreshInProgress.set(false) }
        }
    }

    fun publishAccessState(state: AccessManagementResponseState){
        // Applies the state on the main thread in a scope of its own, so this returns before the
        // update lands.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            getAccessManagementState().updateState(state);
        }
    }

    /**
     * With a response, any missing access field counts as false. With none, stored user info is
     * used. In both cases the watch-limit flag comes from preferences and the sso id comes from
     * stored info.
     */
    fun buildUserAccessData(accessManagementResponse: AccessManagementResponse?, isWaitingForAccessDataGettingUpdated: Boolean): UserAccessData{
        val userAccessData: UserAccessData;
        if(accessManagementResponse != null) {
            val userAccess = accessManagementResponse.userAccess;
            val userInfo = accessManagementResponse.userInfo;
            userAccessData = UserAccessData(
                isWaitingForAccessDataGettingUpdated,
                isAuthenticated(),
                (userAccess?.hasAccess == true),
                (userAccess?.hasJPLokalAccess == true),
                userInfo?.nameOfUser,
                userInfo?.emailAddress,
                userAccess?.hasAdFreeAccess == true,
                getWatchDeviceLimitReached(),
                (userAccess?.hasIPAccess == true),
                (userAccess?.hasReadingListAccess == true),
                (userAccess?.hasGiftAccess == true),
                userInfoStore.getUserInfo().ssoId
            );
        }
        else{
            userAccessData = UserAccessData(
                isWaitingForAccessDataGettingUpdated,
                isAuthenticated(),
                getGrantAccess2(),
                getGrantAccessLight2(),
                getUserName(),
                getEmailAddress(),
                hasAdFreeAccess(),
                isAccessGrantedOffline(),
                try { getAccessManagementState().getState().value.accessManagementResponse?.userAccess?.hasIPAccess == true } catch (ex: Exception){ hasAccessWithoutLogin()},
                hasReadingListGrant(),
                hasGiftGrant(),
                userInfoStore.getUserInfo().ssoId
            );
        }
        return userAccessData;
    }

}
