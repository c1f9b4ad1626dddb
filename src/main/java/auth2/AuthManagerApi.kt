package auth2

import android.content.Intent

import dk.jp.jpauthmanager.entities.internal.UserAccessData

import java.lang.ref.WeakReference

import kotlinx.coroutines.flow.StateFlow

import wm.a0_2

interface AuthManagerApi {
    /**
     * Held weakly so a finished activity is not kept alive; a cleared reference must be handled.
     */
    suspend fun login(neededActivityFunctionsReference: WeakReference<ActivityFunctions>)
    suspend fun refresh(neededActivityFunctionsReference: WeakReference<ActivityFunctions>)
    suspend fun logout()
    suspend fun fetchUserData(): a0_2?
    suspend fun handleAuthResponse(data: Intent)
    fun getClientId(): String
    fun getUserAccessDataFlow(): StateFlow<UserAccessData?>
}
