/*
 * Declares what the auth code needs from the host app: the access token as a value and as a Flow,
 * Firebase auth state, device information, user id, and a logged-in flag it can read and set.
 */
package auth2

import app.consent.callinginfo.CallingAppInformation

import dk.jp.jpauthmanager.entities.bff.accessManagement.DeviceInformation

import kotlinx.coroutines.flow.Flow

interface ApplicationFunctions {
    fun getAccessTokenFlow(): Flow<String?>
    fun getAccessToken(): String?
    fun getFirebaseAuthState(): CallingAppInformation
    fun getDeviceInformation(): DeviceInformation
    fun getUserId(): String?
    fun isLoggedIn(): Boolean
    fun setLoggedIn(state: Boolean)
}
