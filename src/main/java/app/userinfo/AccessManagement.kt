/*
 * Keeps a shared StateFlow of the user's access-management response and updates it by calling a
 * backend over HTTP. refreshAccessData builds a JSON body from tokens and device information
 * through requestAccessManagement, posts it with the Firebase ID token and app headers, and
 * publishes the decoded response through informTheApp. On any failure it falls back to the
 * response from before the refresh. The user session id from a successful response is stored in
 * shared preferences, where deleteUserSession reads it to send a DELETE for that session. Both
 * suspending methods bridge OkHttp's callback API into coroutines and resume their caller once the
 * request has settled.
 */
package app.userinfo

import android.content.Context
import android.content.SharedPreferences
import auth2.ApplicationFunctions
import auth2.OpenIdConnectAuthManagerCommon
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import config.OpenIdConnectConfig
import dk.jp.common.JPLog
import dk.jp.common.SecureDnsHttpClient
import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementBody
import dk.jp.jpauthmanager.entities.bff.accessManagement.AccessManagementResponse
import dk.jp.jpauthmanager.entities.bff.accessManagement.Tokens
import dk.jp.jpauthmanager.entities.bff.accessManagement.UserAccess
import dk.jp.jpauthmanager.entities.internal.AccessManagementResponseState
import app.auth.FirebaseAuthHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import network.RequestHeaders
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.internal.closeQuietly
import serialization.ApiResponse
import serialization.ApiSuccess
import serialization.CacheFailure
import java.io.IOException
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.resume

/**
 * Publishes access state to collectors of getResponseState and performs the refresh and
 * session-delete requests that change it.
 */
class AccessManagement(
    private val applicationContext: Context,
    private val serializer: ApiResponse,
    private val deviceInformationInterface: ApplicationFunctions,
    private val openIdConnectAuthManagerConfiguration: OpenIdConnectConfig,
    private val firebaseAuthHelper: FirebaseAuthHelper,
    initialAccessManagementResponse: AccessManagementResponse
) {
    /**
     * Starts from the response handed in at construction, with needsRefresh false, so collectors
     * get a value before any request runs.
     */
    private val responseState =
        MutableStateFlow(
            AccessManagementResponseState(
                initialAccessManagementResponse,
                false
            ))

    /**
     * Built once at construction from the configured host, so a later change to the host in the
     * config is not picked up by this instance.
     */
    private val baseUrl = "https://" + openIdConnectAuthManagerConfiguration.host()
    private val userAccessDataUrl = "$baseUrl/accessManagement/userAccessData"

    private val jsonMediaType = "application/json; charset=utf-8".toMediaType()

    private fun userSessionUrl(userSessionId: String) =
        "${baseUrl}/accessManagement/userSession/$userSessionId"

    /**
     * Returns the JSON request body, or null if encoding or body creation throws, after logging to
     * Crashlytics. A serializer that is neither ApiSuccess nor a CacheFailure wrapping one for
     * encoding throws IllegalArgumentException out of this method, because that check sits outside
     * both try blocks.
     */
    fun requestAccessManagement(tokens: Tokens): RequestBody? {
        val crashlytics = Firebase.crashlytics

        val requestBody =
            AccessManagementBody(
                tokens,
                deviceInformationInterface.getDeviceInformation()
            )

        // Only JSON serializers are supported
        val json = when (serializer) {
            is ApiSuccess -> serializer.json
            is CacheFailure -> (serializer.encodingInterface as? ApiSuccess)?.json
                ?: throw IllegalArgumentException().fillInStackTrace()
            else -> throw IllegalArgumentException().fillInStackTrace()
        }

        // Serialization errors are logged with an empty message and turned into a null result,
        // which refreshAccessData treats as "stop without a request".
        val jsonBody: String = try {
            json.encodeToString(
                requestBody
            )
        } catch (exception: Exception) {
            JPLog.logThrowable(crashlytics, "AccessManagement", exception, "")
            return null
        }
        try {
            return jsonBody.toRequestBody(jsonMediaType)
        } catch (exception: Exception) {
            JPLog.logThrowable(crashlytics, "AccessManagement", exception, "")
            return null
        }
    }

    /**
     * Publishes a response asynchronously. With clearAccess true, every access flag is replaced by
     * false, while the userSession and userInfo of the given response are kept. For example, a
     * response granting access with session S becomes one granting nothing but still carrying S.
     * With a null response the cleared result has a null session and userInfo.
     */
    private fun informTheApp(
        accessManagementResponse: AccessManagementResponse?,
        clearAccess: Boolean,
        needsRefresh : Boolean = false
    ) {
        var sendResponse = accessManagementResponse
        if (clearAccess) {
            sendResponse = AccessManagementResponse(
                false,
                userAccess = UserAccess(
                    false,
                    false,
                    false,
                    false,
                    false,
                    false,
                    userSession = accessManagementResponse?.userAccess?.userSession
                ),
                userInfo = accessManagementResponse?.userInfo
            )
        }
        // Emission runs in a new scope on the main dispatcher, so this method returns before the
        // value is set and callers never wait on collectors.
        CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.Main) {
            responseState.emit(
                AccessManagementResponseState(
                    sendResponse,
                    needsRefresh
                )
            )
        }
    }

    /**
     * Read-only view of the state; only informTheApp writes to it.
     */
    fun getResponseState(): StateFlow<AccessManagementResponseState> = responseState

    /**
     * Suspends until the refresh has settled, and the continuation is resumed on every exit path.
     * A collector sees needsRefresh true while the request runs and false once a result or
     * fallback is published.
     */
    suspend fun refreshAccessData(tokens: Tokens, forceRefresh: Boolean) = coroutineScope {
        suspendCancellableCoroutine<Unit> { continuation ->
            launch(Dispatchers.IO) {
                // Captured before the in-progress state is emitted, so every fallback below
                // re-sends the value that was current when this refresh began.
                val previousResponse = responseState.value.accessManagementResponse
                // Signals the refresh has started. Without forceRefresh the response is null; with
                // it, collectors get an all-false response with no session or userInfo.
                informTheApp(null, forceRefresh, true)
                val crashlytics = Firebase.crashlytics
                // A null body ends the refresh with no request sent, so the in-progress state from
                // the line above stays as the last one published by this call.
                val requestBody = requestAccessManagement(tokens) ?: run {
                    continuation.resume(Unit)
                    return@launch
                }

                // Supplies the appOS, appVersion and appBuildNumber values sent as headers below.
                val appInformation = deviceInformationInterface.getFirebaseAuthState()

                val idToken = firebaseAuthHelper.getFirebaseIdToken()

                // Without an ID token no request is sent, and the refresh ends the same way as a
                // missing body.
                if (idToken == null) {
                    continuation.resume(Unit)
                    return@launch
                }

                // URL parsing and header building can throw, for example on a malformed host. Any
                // exception is logged and ends the refresh before a call is made.
                val myRequest: Request = try {
                    // Add the siteName as a query parameter
                    val siteName = openIdConnectAuthManagerConfiguration.siteName()

                    // Appends "?siteName=<site>" to the user-access URL; the builder handles the
                    // encoding of the value.
                    val myHttpUrl = userAccessDataUrl.toHttpUrl()
                        .newBuilder() // Add query parameters to the custom request
                        .addQueryParameter("siteName", siteName)
                        .build()

                    // The innermost addHeader runs first, so headers are added in this order:
                    // apiVersion, firebaseIdToken, App-OS, App-Version, App-Build-Number. The
                    // request is then sent as a POST carrying the JSON body.
                    RequestHeaders.addHeader(
                        RequestHeaders.addHeader(
                            RequestHeaders.addHeader(
                                RequestHeaders.addHeader(
                                    Request.Builder().url(myHttpUrl).addHeader("apiVersion", openIdConnectAuthManagerConfiguration.apiVersion()),
                                    "firebaseIdToken",
                                    idToken
                                ),
                                "App-OS",
                                appInformation.appOS
                            ),
                            "App-Version",
                            appInformation.appVersion
                        ),
                        "App-Build-Number",
                        appInformation.appBuildNumber
                    ).post(requestBody).build()
                } catch (exception: Exception) {
                    JPLog.logThrowable(crashlytics, "AccessManagement", exception)
                    continuation.resume(Unit)
                    return@launch
                }

                // The request is created but not started until enqueue below.
                val call = SecureDnsHttpClient.httpClient().newCall(myRequest)
                // Suspends the refresh until the callback resumes this inner continuation, so the
                // outer continuation is resumed only after the response has been handled.
                suspendCancellableCoroutine<Unit> { callContinuation ->
                    CoroutineScope(EmptyCoroutineContext).launch(Dispatchers.IO) {
                        // OkHttp runs these callbacks on its own thread. informTheApp is safe to
                        // call from there because it switches to the main dispatcher itself.
                        call.enqueue(object : Callback {
                            // A failure after cancellation also lands here. Resuming an already
                            // cancelled continuation has no effect.
                            override fun onFailure(call: Call, e: IOException) {
                                JPLog.logThrowable(crashlytics, "AccessManagement", e)
                                // On a network failure the response from before this refresh is sent
                                // again. With forceRefresh it is first stripped of all access.
                                informTheApp(previousResponse, forceRefresh)
                                callContinuation.resume(Unit)
                            }

                            override fun onResponse(call: Call, response: Response) {
                                // Only status 200 is handled as success. Every other code,
                                // including other 2xx codes, is logged with the status message and
                                // falls back to the previous response.
                                if (response.code == 200) {
                                    try {
                                        // The body can be read only once, so it is kept here for
                                        // decoding.
                                        val jsonBody = response.body?.string()

                                        // Only JSON serializers are supported
                                        val json = when (serializer) {
                                            is ApiSuccess -> serializer.json
                                            is CacheFailure -> (serializer.decodingInterface as? ApiSuccess)?.json
                                                ?: throw IllegalArgumentException().fillInStackTrace()
                                            else -> throw IllegalArgumentException().fillInStackTrace()
                                        }

                                        // An empty or null body, or one that fails to decode,
                                        // gives null, which leads to the same fallback as a failed
                                        // request.
                                        val accessManagementResponseObject =
                                            if (jsonBody.isNullOrBlank().not()) {
                                                try {
                                                    json.decodeFromString<AccessManagementResponse>(
                                                        jsonBody!!
                                                    )
                                                } catch (exception: Exception) {
                                                    // Records the request URL as a Crashlytics key
                                                    // before the decode error is logged, so the report
                                                    // shows which endpoint returned the bad payload.
                                                    crashlytics.setCustomKey("url", myRequest.url.toString())
                                                    JPLog.logThrowable(crashlytics, "AccessManagement", exception, "")
                                                    null
                                                }
                                            } else null
                                        if (accessManagementResponseObject != null) {
                                            // Persists the new session id so deleteUserSession can
                                            // later address that session. A response without a
                                            // session leaves the stored id unchanged.
                                            accessManagementResponseObject.userAccess?.userSession?.userSessionId?.let {
                                                OpenIdConnectAuthManagerCommon.setWatchUserSessionId(
                                                    openAuthPreferences,
                                                    it
                                                )
                                            }
                                            // Publishes the fresh response unchanged, with
                                            // needsRefresh false, whatever forceRefresh was.
                                            informTheApp(accessManagementResponseObject, false)
                                        } else {
                                            informTheApp(
                                                previousResponse,
                                                forceRefresh
                                            )
                                        }
                                    } catch (exception: Exception) {
                                        // Catches the serializer-type exception and any other
                                        // error while handling the body. It resumes here itself,
                                        // because the early return skips the shared resume at the
                                        // end of onResponse.
                                        JPLog.logThrowable(crashlytics, "AccessManagement", exception)
                                        informTheApp(previousResponse, forceRefresh)
                                        callContinuation.resume(Unit)
                                        return
                                    }
                                } else {
                                    JPLog.logThrowable(
                                        crashlytics,
                                        "AccessManagement",
                                        Exception("Unexpected return code: ${response.code}").fillInStackTrace(),
                                        response.message
                                    )
                                    informTheApp(previousResponse, forceRefresh)
                                }
                                // Closes the body first and then the response, on both the success
                                // path and the non-200 path.
                                response.body?.closeQuietly()
                                response.closeQuietly()
                                callContinuation.resume(Unit)
                            }
                        })
                    }
                    // If the waiting coroutine is cancelled, the OkHttp call is cancelled too, and
                    // the cause is logged when one is given.
                    callContinuation.invokeOnCancellation { throwable ->
                        if (throwable != null) {
                            JPLog.logThrowable(crashlytics, "AccessManagement", throwable)
                        }
                        call.cancel()
                    }
                }
                // Reached only after the inner continuation has resumed, meaning the callback has
                // published a result or fallback.
                continuation.resume(Unit)
            }
            // Only logs the cancellation cause. The network call itself is cancelled by the inner
            // handler above.
            continuation.invokeOnCancellation { throwable ->
                if (throwable != null) {
                    JPLog.logThrowable(Firebase.crashlytics, "AccessManagement", throwable)
                }
            }
        }
    }

    /**
     * Looked up on each access. It shares the "auth_browser" preferences where the watch session
     * id is stored and read.
     */
    private val openAuthPreferences: SharedPreferences
        get() {
            return applicationContext.getSharedPreferences(
                "auth_browser",
                Context.MODE_PRIVATE
            )
        }

    /**
     * Deletes the stored user session on the server. It does nothing when no session id is stored
     * or no ID token is available, and it resumes once the DELETE has settled.
     */
    suspend fun deleteUserSession() = coroutineScope {
        suspendCancellableCoroutine<Unit> { continuation ->
            launch(Dispatchers.Main) {
                // Reads the id saved by a successful refreshAccessData. A null id means there is
                // no session to delete.
                val userSessionId = OpenIdConnectAuthManagerCommon.getWatchUserSessionId(openAuthPreferences)
                if (userSessionId == null) {
                    continuation.resume(Unit)
                    return@launch
                }
                val idToken = firebaseAuthHelper.getFirebaseIdToken()

                if (idToken == null) {
                    continuation.resume(Unit)
                    return@launch
                }

                val appInformation = deviceInformationInterface.getFirebaseAuthState()
                val crashlytics = Firebase.crashlytics

                val myRequest: Request = try {
                    val siteName = openIdConnectAuthManagerConfiguration.siteName()

                    // Targets the session URL for the stored id with the same siteName query and
                    // the same header order as the refresh, sent as a DELETE.
                    val myHttpUrl = userSessionUrl(userSessionId).toHttpUrl()
                        .newBuilder()
                        .addQueryParameter("siteName", siteName)
                        .build()
                    RequestHeaders.addHeader(
                        RequestHeaders.addHeader(
                            RequestHeaders.addHeader(
                                RequestHeaders.addHeader(
                                    Request.Builder().url(myHttpUrl).addHeader("apiVersion", openIdConnectAuthManagerConfiguration.apiVersion()), "firebaseIdToken", idToken
                                ), "App-OS", appInformation.appOS
                            ), "App-Version", appInformation.appVersion
                        ), "App-Build-Number", appInformation.appBuildNumber
                    ).delete().build()
                } catch (exception: Exception) {
                    // Building the request failed, so the method returns without a call, like the
                    // missing-id and missing-token cases.
                    JPLog.logThrowable(Firebase.crashlytics, "AccessManagement", exception)
                    continuation.resume(Unit)
                    return@launch
                }

                val call = SecureDnsHttpClient.httpClient().newCall(myRequest)
                // Bridges the enqueued call to this coroutine. The outer continuation resumes only
                // after this one does.
                suspendCancellableCoroutine<Unit> { callContinuation ->
                    launch(Dispatchers.IO) {
                        call.enqueue(object : Callback {
                            // A network failure is only logged. No state is published and the
                            // stored session id stays in place.
                            override fun onFailure(call: Call, e: IOException) {
                                JPLog.logThrowable(crashlytics, "AccessManagement", e)
                                callContinuation.resume(Unit)
                            }

                            // Any status code counts as completion. The body is closed unread, and
                            // the stored session id is not cleared here.
                            override fun onResponse(call: Call, response: Response) {
                                response.body?.closeQuietly()
                                response.closeQuietly()
                                callContinuation.resume(Unit)
                            }
                        })
                    }
                    // Only logs the cancellation cause. This handler does not cancel the call.
                    callContinuation.invokeOnCancellation { throwable ->
                        if (throwable != null) {
                            JPLog.logThrowable(Firebase.crashlytics, "AccessManagement", throwable)
                        }
                    }
                }
                // Resumes the caller after the DELETE callback has run, or right after a cancelled
                // inner wait returns.
                continuation.resume(Unit)
            }
            // Logs the cause if the caller is cancelled while the delete is in progress.
            continuation.invokeOnCancellation { throwable ->
                if (throwable != null) {
                    JPLog.logThrowable(Firebase.crashlytics, "AccessManagement", throwable)
                }
            }
        }
    }
}
