/*
 * Declares the public auth operations as suspend functions. Login and logout take the activity
 * callbacks only through a WeakReference, so the manager does not keep the activity alive.
 * handleAuthResponse receives the returned Intent, and user access data is exposed as a StateFlow.
 */
package auth2

import android.content.Intent

import dk.jp.jpauthmanager.entities.internal.UserAccessData

import java.lang.ref.WeakReference

import kotlinx.coroutines.flow.StateFlow

import okhttp3.RequestBody

interface AuthManagerApi {
    suspend fun login(neededActivityFunctionsReference: WeakReference<ActivityFunctions>)
    suspend fun refresh()
    suspend fun logout(neededActivityFunctionsReference: WeakReference<ActivityFunctions>)
    suspend fun fetchUserData(): RequestBody?
    suspend fun handleAuthResponse(data: Intent?)
    fun getClientId(): String
    fun getUserAccessDataFlow(): StateFlow<UserAccessData>
}
