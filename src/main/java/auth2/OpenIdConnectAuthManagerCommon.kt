/*
 * Drives an OpenID Connect login and logout through the AppAuth library and turns the resulting
 * tokens into access data published on a state flow. runOnInit fetches the discovery document,
 * which builds the browser intent that login later launches; handleAuthResponse exchanges the
 * returned code for tokens, and refreshAccessData passes fresh tokens to AccessManagement, whose
 * response state is collected back into accessDataFlow. Logout calls the end-session endpoint with
 * an id token hint when it can, and otherwise resets local state directly. The atomic flags
 * refreshInProgress, needsRefresh and browserUnsupported are shared by these coroutines, and
 * subclasses supply the AppAuth configuration and a hook run once the authorization request is
 * built.
 */
package auth2

import app.userinfo.AccessManagement
import app.userinfo.UserInfoManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.widget.Toast
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import config.OpenIdConnectConfig
import dk.jp.common.JPLog
import dk.jp.common.NetworkConnectivityMonitor
import dk.jp.common.SecureDnsHttpClient
import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementResponse
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import dk.jp.jpauthmanager.entities.bff.accessManagement.UserAccess
import dk.jp.jpauthmanager.entities.bff.accessManagement.UserSession
import dk.jp.jpauthmanager.entities.internal.UserAccessData
import app.auth.FirebaseAuthHelper
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly
import org.json.JSONException
import serialization.ApiResponse
import util.BusyState
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

/**
 * Holds the shared AppAuth service, the persisted auth state, the stored user info and the auth
 * preferences; subclasses provide only getAuthorizationConfiguration and
 * onAuthorizationRequestBuilt.
 */
abstract class OpenIdConnectAuthManagerCommon (internal val applicationContext: Context,
                                               private val serializationInterface: ApiResponse,
                                               private val firebaseAuthHelper: FirebaseAuthHelper,
                                               private val openIdConnectAuthManagerConfiguration: OpenIdConnectConfig,
                                               private val deviceInformationInterface: ApplicationFunctions,
): AuthManagerApi{

    companion object{
        private const val TAG = "OAuthAuthManagerCommon"

        /**
         * Preference key in the auth_browser preferences for the watch user session id, which is
         * read when the initial AccessManagement state is seeded.
         */
        private const val WATCH_USER_SESSION_LIMIT = "watchUserSessionId"

        /**
         * A null value removes the entry, because SharedPreferences treats putting a null string
         * as a removal; apply writes to disk asynchronously.
         */
        fun setWatchUserSessionId(jpAuthPreferences: SharedPreferences, value: String?) {
            jpAuthPreferences.edit().putString(WATCH_USER_SESSION_LIMIT, value).apply();
        }

        fun getWatchUserSessionId(jpAuthPreferences: SharedPreferences): String? {
            return jpAuthPreferences.getString(WATCH_USER_SESSION_LIMIT, null);
        }

        /**
         * Only while SecureDnsHttpClient.localBackendUrl is set: AppAuth reaches the placeholder
         * hosts on that local server, where plain http is allowed. Null otherwise.
         */
        fun localBackendConfiguration(): AppAuthConfiguration? {
            // Returns null at once when no local backend URL is set, so no custom connection
            // builder is created.
            val local = SecureDnsHttpClient.localBackendUrl?.let { Uri.parse(it) } ?: return null
            return AppAuthConfiguration.Builder().setSkipIssuerHttpsCheck(true).setConnectionBuilder { uri ->
                val target = if (uri.host.orEmpty().endsWith(".example"))
                    uri.buildUpon().scheme(local.scheme).encodedAuthority(local.encodedAuthority).build() else uri
                // Any other target must use https unless it is the local host itself; the
                // IOException surfaces as a failure of the AppAuth request that asked for the
                // connection.
                if (target.scheme != "https" && target.host != local.host) throw IOException("Only https: $target")
                URL(target.toString()).openConnection() as HttpURLConnection
            }.build()
        }

    }

    /**
     * Set only through setEndSessionEndpoint; doLogout treats null or blank as having no
     * end-session endpoint and resets locally instead.
     */
    private var endSessionEndpoint: String? = null

    /**
     * Filled by fetchAuthorizationConfiguration once the discovery document loads; while it is
     * null, launchAuthorizationIntent launches nothing.
     */
    var browserIntent: Intent? = null;
    private var browserCallback: CustomTabsIntent? = null
    /**
     * Replaced on every login and logout call; being weak, it yields null once the activity is
     * gone, and callers then skip activity work or fall back to a detached scope.
     */
    var activityReference: WeakReference<ActivityFunctions>? = null;

    internal val authStateManager = AuthStateManager(applicationContext)

    /**
     * Created on first use rather than during construction, because getAuthorizationConfiguration
     * is abstract and a subclass's own properties are not yet initialized while this base class is
     * being constructed.
     */
    private val authService: AuthorizationService by lazy {
        AuthorizationService(getContext(), getAuthorizationConfiguration());
    };

    internal val crashlytics = Firebase.crashlytics

    /**
     * The first value comes from stored user info, flagged as waiting when a refresh is running or
     * was interrupted before finishing.
     */
    internal val accessDataFlow: MutableStateFlow<UserAccessData> by lazy {
        MutableStateFlow(buildUserAccessData(null, refreshInProgress.get() || needsRefresh.get())) } ;

    internal val authConfig: OpenIdConnectConfig = openIdConnectAuthManagerConfiguration
    internal val userInfoStore: UserInfoManager = UserInfoManager(applicationContext, serializationInterface)

    /**
     * The explicit JVM name keeps this property's getter from clashing with the
     * getAccessManagementState function declared below.
     */
    @get:JvmName("accessManagementStateLazy")
    internal val accessManagementState by lazy {
        // Seeds AccessManagement with a response built from stored user info and preferences, so
        // its state holds data before any network answer arrives.
        val info = userInfoStore.getUserInfo();
        AccessManagement(getContext(),
            getSerializationInterface(),
            deviceInformationInterface,
            openIdConnectAuthManagerConfiguration,
            firebaseAuthHelper,
            AccessManagementResponse(false, UserAccess(getGrantAccess2(), info.hasAdFreeAccess, hasAccessWithoutLogin(), info.hasGiftGrant, getGrantAccessLight2(), info.hasReadingListGrant, UserSession(isAccessGrantedOffline(), getWatchUserSessionId(getAuthPreferences()))), dk.jp.jpauthmanager.entities.bff.accessManagement.UserInfo(info.emailAddress, info.nameOfUser, info.ssoId)));
    }

    private val configurationUri: Uri?

    init {
        // A parse failure is logged and leaves configurationUri null rather than failing
        // construction.
        configurationUri = try {
            Uri.parse(openIdConnectAuthManagerConfiguration.getUri());
        } catch (ex: java.lang.Exception) {
            JPLog.logThrowable(crashlytics, TAG, ex, "");
            null
        }
    }

    internal val busyState = BusyState()
    /**
     * True while AccessManagement.refreshAccessData runs; several suspending waits also clear it
     * when they are cancelled.
     */
    internal val refreshInProgress = AtomicBoolean(false)
    /**
     * Set when refresh is cancelled before it finishes; here it is read only when the first
     * accessDataFlow value is built.
     */
    internal val needsRefresh = AtomicBoolean(false)
    /**
     * Set when building or launching the authorization intent fails; once set, shouldRun returns
     * false and login and logout do nothing.
     */
    internal var browserUnsupported = AtomicBoolean(false)

    abstract fun getAuthorizationConfiguration(): AppAuthConfiguration;

    @Throws(JSONException::class)
    abstract fun onAuthorizationRequestBuilt(authorizationRequest: AuthorizationRequest);

    /**
     * Returns the lazily created service, constructing it on the first call.
     */
    fun getAuthServiceOrNull(): AuthorizationService {
        return authService;
    }

    fun getCoroutineScope(): CoroutineScope {
        // Without a live activity, work runs in a new scope with no job or dispatcher, so it is
        // not cancelled along with any screen.
        return activityReference?.get()?.getCoroutineScope() ?: CoroutineScope(EmptyCoroutineContext);
    }

    /**
     * Returns the same mutable flow as getUserAccessDataFlow, typed read-only for callers.
     */
    fun getAccessDataStateFlow(): StateFlow<UserAccessData> {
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

    fun getSerializationInterface(): ApiResponse {
        return serializationInterface
    }

    override fun getUserAccessDataFlow(): MutableStateFlow<UserAccessData> {
        return accessDataFlow
    }

    fun getAccessManagementState(): AccessManagement {
        return accessManagementState
    }

    fun getContext(): Context {
        return applicationContext;
    }

    /**
     * Every preference in this class lives in the private auth_browser file.
     */
    fun getAuthPreferences(): SharedPreferences {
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

    /**
     * isAccessGrantedOffline and both branches of buildUserAccessData read this flag back.
     */
    fun setWatchDeviceLimitReached(value: Boolean) {
        getAuthPreferences().edit().putBoolean("watchDeviceLimitReached", value).apply()
    }

    fun getWatchDeviceLimitReached(): Boolean {
        val userInfo = getAuthPreferences().getBoolean("watchDeviceLimitReached", false)
        return userInfo;
    }

    fun getBrowserCallback(): CustomTabsIntent? {
        return browserCallback
    }

    fun setBrowserCallback(value: CustomTabsIntent?) {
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
        // True only while signed out with stored user info that still grants access.
        return !isAuthenticated() && getGrantAccess2();
    }

    open fun hasGiftGrant(): Boolean {
        return userInfoStore.getUserInfo().hasGiftGrant
    }

    fun hasReadingListGrant(): Boolean {
        return userInfoStore.getUserInfo().hasReadingListGrant
    }

    open fun isAccessGrantedOffline() : Boolean{
        return getWatchDeviceLimitReached();
    }

    override fun getClientId(): String = authConfig.getClientId()

    fun getDebugInfo(): String {
        return "UserInfo: " + userInfoStore.getUserInfo() + "\nStateInfo: " + authStateManager.getAuthStateJson()
    }

    /**
     * Order matters: fetching the configuration first starts building the browser intent that
     * login needs. The collector runs in its own detached scope for as long as the response state
     * emits, mapping every response into accessDataFlow with the waiting flag false. Signed-out
     * users then get a refresh with empty tokens, marked as the init refresh.
     */
    fun runOnInit() {
        fetchAuthorizationConfiguration()
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Default) {
            getAccessManagementState().getResponseState().collect { state ->
                accessDataFlow.value = buildUserAccessData(state.accessManagementResponse, false)
            }
        }
        if (!isAuthenticated()) {
            getCoroutineScope().launch(Dispatchers.IO) {
                refreshAccessData(Tokens(null, null), true)
            }
        }
    }

    // Loads the discovery document and prepares the browser intent for the authorization request.
    fun fetchAuthorizationConfiguration() {
        // fetchFromUrl is asynchronous and reports through the callback; passing the subclass's
        // connection builder makes the local-backend rewrite apply to discovery as well.
        AuthorizationServiceConfiguration.fetchFromUrl(Uri.parse(authConfig.getDiscoveryUri()), { serviceConfiguration, ex ->
            if (serviceConfiguration != null) {
                try {
                    val additionalParameters = LinkedHashMap<String, String>()
                    // The site parameter is sent only when the configured value is not blank.
                    authConfig.getSite().takeIf { !it.isBlank() }?.let { site ->
                        additionalParameters["site"] = site
                    }
                    // The "code" response type asks for an authorization code, which
                    // handleAuthResponse later exchanges for tokens.
                    val authorizationRequest = AuthorizationRequest.Builder(
                        serviceConfiguration,
                        authConfig.getClientId(),
                        "code",
                        Uri.parse(authConfig.getRedirectUri())
                    ).setAdditionalParameters(additionalParameters)
                        .setScopes(authConfig.getScopes())
                        .setPrompt(authConfig.getPrompt())
                        .build()
                    // Records which browser AppAuth picked so launchAuthorizationIntent can tag
                    // crash reports with it.
                    setBrowserPackageName(getAuthServiceOrNull().browserDescriptor.packageName)
                    browserIntent = getAuthServiceOrNull().getAuthorizationRequestIntent(authorizationRequest)
                    // An exception from building the intent or from this hook lands in the catch
                    // below and sets browserUnsupported.
                    onAuthorizationRequestBuilt(authorizationRequest)
                } catch (e: Exception) {
                    JPLog.logThrowable(crashlytics, TAG, e, "Browser not supported")
                    browserUnsupported.set(true)
                }
            }
            // Errors are only logged; with no configuration, browserIntent stays null and login
            // has nothing to launch.
            if (ex != null) {
                JPLog.logThrowable(crashlytics, TAG, ex)
            }
        }, getAuthorizationConfiguration().connectionBuilder)
    }

    /**
     * Does nothing without a live activity, and nothing when the intent is not ready yet and the
     * browser has not been marked unsupported.
     */
    fun launchAuthorizationIntent() {
        val activity = activityReference?.get() ?: return
        try {
            val intent = browserIntent
            if (intent != null) {
                getBrowserPackageName()?.let { crashlytics.setCustomKey("BrowserPackageName", it) }
                // A null launcher means nothing is launched and no error is raised.
                activity.getLauncher()?.launch(intent)
            } else if (browserUnsupported.get()) {
                activity.finishActivity()
            }
        } catch (ex: Exception) {
            activity.finishActivity()
            browserUnsupported.set(true)
        }
    }

    /**
     * The reference is stored before the check so that the launch and getCoroutineScope use this
     * caller's activity.
     */
    override suspend fun login(neededActivityFunctionsReference: WeakReference<ActivityFunctions>) {
        activityReference = neededActivityFunctionsReference
        if (shouldRun()) {
            launchAuthorizationIntent()
        }
    }

    override suspend fun logout(neededActivityFunctionsReference: WeakReference<ActivityFunctions>) {
        activityReference = neededActivityFunctionsReference
        if (shouldRun()) {
            doLogout()
        }
    }

    /**
     * Suspends until the flag has been read on the main dispatcher, returning true unless the
     * browser was marked unsupported; cancellation clears refreshInProgress.
     */
    suspend fun shouldRun(): Boolean = coroutineScope {
        suspendCancellableCoroutine<Boolean> { continuation ->
            launch(Dispatchers.Main) {
                if (continuation.isActive) continuation.resume(!browserUnsupported.get())
            }
            continuation.invokeOnCancellation { refreshInProgress.set(false) }
        }
    }

    /**
     * A null result intent is logged with the current stack frame and handled as a failed login by
     * resetting the auth state.
     */
    override suspend fun handleAuthResponse(data: Intent?) {
        if (data == null) {
            val element = Throwable().stackTrace[0]
            JPLog.logThrowable(crashlytics, TAG, Exception("E/$TAG: $element: unexpected intent call").fillInStackTrace())
            resetAuthState()
            return
        }
        val response = AuthorizationResponse.fromIntent(data)
        val ex = AuthorizationException.fromIntent(data)
        // The auth state records either the authorization response or the error before any token
        // exchange.
        authStateManager.getAuthState().update(response, ex)
        if (ex == null && response != null) {
            // The token exchange is asynchronous, so this function returns at once and the
            // callback does the remaining work.
            getAuthServiceOrNull().performTokenRequest(response.createTokenExchangeRequest()) { tokenResponse, exception ->
                authStateManager.getAuthState().update(tokenResponse, exception)
                if (tokenResponse != null) {
                    crashlytics.log("I/$TAG: SUCCESS resp: $tokenResponse")
                    getCoroutineScope().launch(Dispatchers.IO) {
                        // After a successful exchange, tokens are fetched through the auth state
                        // and the access data is refreshed with them.
                        refreshAccessData(getFreshTokens())
                    }
                } else {
                    crashlytics.setCustomKey("authState", authStateManager.isAuthorized())
                    getCoroutineScope().launch(Dispatchers.IO) {
                        // A failed exchange goes through handleException when an error is present,
                        // otherwise the auth state is reset.
                        if (exception != null) exception.handleException() else resetAuthState()
                    }
                }
            }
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
        authStateManager.reset()
        refreshAccessData(Tokens(null, null))
    }

    /**
     * The when matches AppAuth's predefined general errors by equality; those five show the
     * configured error message as a toast on the main thread and then log out, and every exception
     * is logged.
     */
    suspend fun AuthorizationException.handleException() {
        when (this) {
            AuthorizationException.GeneralErrors.ID_TOKEN_PARSING_ERROR,
            AuthorizationException.GeneralErrors.ID_TOKEN_VALIDATION_ERROR,
            AuthorizationException.GeneralErrors.INVALID_REGISTRATION_RESPONSE,
            AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR,
            AuthorizationException.GeneralErrors.TOKEN_RESPONSE_CONSTRUCTION_ERROR -> {
                activityReference?.get()?.getView()?.context?.let { context ->
                    ContextCompat.getMainExecutor(context).execute {
                        Toast.makeText(context, authConfig.getErrorMessage(), Toast.LENGTH_LONG).show()
                    }
                }
                doLogout()
            }
        }
        JPLog.logThrowable(crashlytics, TAG, this)
    }

    /**
     * coroutineScope waits for the launched child, so this returns only after the logout request
     * or handleLogout has finished.
     */
    suspend fun doLogout() {
        coroutineScope {
            try {
                val logoutJob = getEndSessionEndpoint()?.takeIf { !it.isBlank() }?.let { endSessionUrl ->
                    authStateManager.getAuthState().idToken?.let { idToken ->
                        // The end-session endpoint identifies the session through the id token hint.
                        val logoutUrl = endSessionUrl.toHttpUrl().newBuilder().addQueryParameter("id_token_hint", idToken).build()
                        val logoutRequest = Request.Builder().url(logoutUrl).get().build()
                        launch(Dispatchers.IO) {
                            this@OpenIdConnectAuthManagerCommon.logoutRequest(logoutRequest)
                        }
                    }
                }
                // With no endpoint or no id token, the session is ended locally on the main
                // dispatcher.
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

    /**
     * Resets the auth state and refreshes the access data with empty tokens concurrently; the
     * suspension ends after the refresh, and coroutineScope also waits for the reset.
     */
    suspend fun handleLogout() {
        coroutineScope {
            launch(Dispatchers.Default) {
                authStateManager.reset()
            }
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.Default) {
                    refreshAccessData(Tokens(null, null))
                    if (continuation.isActive) continuation.resume(Unit)
                }
                continuation.invokeOnCancellation { }
            }
        }
    }

    /**
     * Resumes with a request body built from fresh tokens, or null when no tokens arrive within
     * the timeout; cancellation clears refreshInProgress.
     */
    override suspend fun fetchUserData(): RequestBody? = coroutineScope {
        suspendCancellableCoroutine<RequestBody?> { continuation ->
            launch(Dispatchers.IO) {
                accessManagementBody(continuation)
            }
            continuation.invokeOnCancellation { refreshInProgress.set(false) }
        }
    }

    /**
     * Refreshes with tokens fetched under the timeout; if cancelled before it finishes,
     * needsRefresh is set.
     */
    override suspend fun refresh() {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    refreshAccessData(getFreshTokensWithTimeout())
                    if (continuation.isActive) continuation.resume(Unit)
                }
                continuation.invokeOnCancellation { needsRefresh.set(true) }
            }
        }
    }

    /**
     * Null tokens are replaced by empty Tokens, which refreshes the access data as signed out.
     */
    suspend fun refreshAccessData(tokens: Tokens?, isOnInit: Boolean = false) {
        coroutineScope {
            suspendCancellableCoroutine<Unit> { continuation ->
                launch(Dispatchers.IO) {
                    refreshInProgress.set(true)
                    getAccessManagementState().refreshAccessData(tokens ?: Tokens(null, null), isOnInit)
                    refreshInProgress.set(false)
                    if (continuation.isActive) continuation.resume(Unit)
                }
                continuation.invokeOnCancellation { refreshInProgress.set(false) }
            }
        }
    }

    suspend fun getFreshTokens(): Tokens? = coroutineScope {
        suspendCancellableCoroutine<Tokens?> { continuation ->
            launch(Dispatchers.IO) {
                freshTokens(continuation)
            }
            continuation.invokeOnCancellation { refreshInProgress.set(false) }
        }
    }

    suspend fun getFreshTokensWithTimeout(): Tokens? = coroutineScope {
        suspendCancellableCoroutine<Tokens?> { continuation ->
            launch(Dispatchers.IO) {
                freshTokensTimeout(continuation)
            }
            continuation.invokeOnCancellation { refreshInProgress.set(false) }
        }
    }

    /**
     * Maps a response, or stored data when the response is null, onto UserAccessData.
     */
    fun buildUserAccessData(accessManagementResponse: AccessManagementResponse?, isWaitingForAccessDataGettingUpdated: Boolean): UserAccessData{
        val userAccessData: UserAccessData;
        // With a response, its access flags are used and any missing field counts as false; the
        // watch device flag and ssoId always come from local storage.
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
            // Without a response, values come from stored user info and preferences.
            userAccessData = UserAccessData(
                isWaitingForAccessDataGettingUpdated,
                isAuthenticated(),
                getGrantAccess2(),
                getGrantAccessLight2(),
                getUserName(),
                getEmailAddress(),
                hasAdFreeAccess(),
                isAccessGrantedOffline(),
                try { getAccessManagementState().getResponseState().value.accessManagementResponse?.userAccess?.hasIPAccess == true } catch (ex: Exception){ hasAccessWithoutLogin()},
                hasReadingListGrant(),
                hasGiftGrant(),
                userInfoStore.getUserInfo().ssoId
            );
        }
        return userAccessData;
    }

    /**
     * A 200 answer clears the auth state and user info and finishes the logout; any other status,
     * such as 500, only runs refresh and leaves the session in place.
     */
    private suspend fun logoutRequest(request: Request) {
        var rs: Response? = null
        try {
            rs = SecureDnsHttpClient.httpClient().newCall(request).execute()
            if (rs.code == 200) {
                authStateManager.reset()
                userInfoStore.resetUserInfo()
                handleLogout()
            } else {
                refresh()
            }
        } catch (ex: Exception) {
            JPLog.logThrowable(crashlytics, TAG, ex)
            // Without an answer, as when offline, the session is still ended here.
            handleLogout()
        } finally {
            // The response is closed on every path, including after an exception.
            rs?.let { it.closeQuietly() }
        }
    }

    /**
     * Resets the auth state and, with a live activity, opens the configuration URI through the
     * browser callback when one is set, then finishes the logout; without a URI or activity the
     * failure is only logged.
     */
    private suspend fun endSessionFallback() {
        var logoutSuccess = false
        if (configurationUri != null) {
            authStateManager.reset()
            val activity = activityReference?.get()
            if (activity != null) {
                browserCallback?.let { activity.openUri(it, configurationUri) }
                handleLogout()
                logoutSuccess = true
            }
        }

        if (!logoutSuccess) {
            val ex = Exception("E/$TAG: Both endSessionUrl and logoutUri are null").fillInStackTrace()
            JPLog.logThrowable(crashlytics, TAG, ex)
        }
    }

    /**
     * Resumes with the access-management request body for fresh tokens, or null when none arrived
     * within the timeout.
     */
    private suspend fun accessManagementBody(cont: CancellableContinuation<RequestBody?>) {
        val tokens = getFreshTokensWithTimeout()
        cont.resume(tokens?.let { getAccessManagementState().requestAccessManagement(it) })
    }

    /**
     * Logs any non-null error.
     */
    private val accessManagementError: (Throwable?) -> Unit = { error ->
        if (error != null) {
            JPLog.logThrowable(crashlytics, TAG, error)
        }
    }

    /**
     * Connectivity is checked before the call so that token errors are logged only while online.
     */
    private suspend fun freshTokens(cont: CancellableContinuation<Tokens?>) {
        JPLog.logDebug("ACCESS_MANAGEMENT_LOG", "getFreshTokens() initiating.")
        val isOnline = NetworkConnectivityMonitor.isConnected()

        // The action receives either tokens or an error; AppAuth first refreshes expired tokens
        // when it can.
        authStateManager.getAuthState().performActionWithFreshTokens(
            getAuthServiceOrNull(),
            object : AuthState.AuthStateAction {
                override fun execute(accessToken: String?, idToken: String?, authEx: AuthorizationException?) {
                    JPLog.logDebug("ACCESS_MANAGEMENT_LOG", "performActionWithFreshTokens(authorizationService) authorizationException: $authEx.")
                    if (authEx != null) {
                        if (isOnline) {
                            JPLog.logThrowable(crashlytics, TAG, authEx)
                        }
                        when (authEx.code) {
                            // An error with code 2002 also starts a logout on the main dispatcher;
                            // every error still resumes with null.
                            2002 -> getCoroutineScope().launch(Dispatchers.Main) { freshTokensRetry() }
                        }
                        JPLog.logDebug("ACCESS_MANAGEMENT_LOG", "performActionWithFreshTokens(authorizationService) exception: $authEx resume.")
                        cont.resume(null)
                    } else {
                        JPLog.logDebug("ACCESS_MANAGEMENT_LOG", "performActionWithFreshTokens(authorizationService) idToken present: ${idToken != null}, accessToken present: ${accessToken != null} resume.")
                        cont.resume(
                            Tokens(idToken, accessToken),
                        )
                    }
                }
            },
        )
    }

    /**
     * Retrying here means logging out through doLogout.
     */
    private suspend fun freshTokensRetry() {
        doLogout()
    }

    /**
     * Resumes with null when getFreshTokens exceeds timeout or throws, otherwise with its tokens.
     */
    private suspend fun freshTokensTimeout(cont: CancellableContinuation<Tokens?>) {
        val result: Tokens? = withTimeoutOrNull(timeout) {
            try {
                getFreshTokens()
            } catch (error: Exception) {
                JPLog.logThrowable(Firebase.crashlytics, TAG, error, "")
                null
            }
        }
        cont.resume(result)
    }

    /**
     * Logs any non-null error.
     */
    private val freshTokensErrorHandler: (Throwable?) -> Unit = { error ->
        if (error != null) {
            JPLog.logThrowable(crashlytics, TAG, error)
        }
    }

    /**
     * Logs any non-null error.
     */
    private val freshTokensTimeoutErrorHandler: (Throwable?) -> Unit = { error ->
        if (error != null) {
            JPLog.logThrowable(crashlytics, TAG, error)
        }
    }

    /**
     * Runs the same refresh as refresh().
     */
    private suspend fun authorizationResponse() {
        refresh()
    }
}
