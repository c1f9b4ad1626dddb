/*
 * Keeps one UserInfo in memory and mirrors it as JSON in the private "userInfo" preferences file,
 * under the key "userInfo". Construction decodes any stored value and falls back to a default when
 * nothing is stored or decoding fails. Reading and writing both take a kotlinx Json from the
 * serialization interface, either directly or through the decoding or encoding delegate of a
 * CacheFailure. setUserInfo updates memory and then writes it back.
 */
package app.userinfo

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import dk.jp.common.JPLog
import dk.jp.jpauthmanager.entities.internal.UserInfo
import kotlinx.serialization.serializer
import serialization.ApiResponse
import serialization.ApiSuccess
import serialization.CacheFailure

@Suppress("PropertyName")
class UserInfoManager(applicationContext: Context, private val serializationInterface: ApiResponse) {
    private val preferences: SharedPreferences = applicationContext.getSharedPreferences("userInfo",
        Context.MODE_PRIVATE)
    /**
     * Declared after preferences so that property is already set when loadUserInfo runs during
     * construction.
     */
    private var userInfo: UserInfo = loadUserInfo() ?: createDefaultUserInfo()

    /**
     * The serializer is chosen before the blank check, so an unsupported interface type throws
     * during construction even when nothing is stored.
     */
    private fun loadUserInfo(): UserInfo? =
        preferences.getString("userInfo",null).let { userInfoString ->
            val crashlytics = Firebase.crashlytics
            // A composite interface reads through its decoding part, which must be JSON based
            val serializer = when (serializationInterface) {
                is ApiSuccess -> serializationInterface.json
                is CacheFailure -> when (val delegate = serializationInterface.decodingInterface) {
                    is ApiSuccess -> delegate.json
                    else -> throw IllegalArgumentException().fillInStackTrace()
                }
                else -> throw IllegalArgumentException().fillInStackTrace()
            }
            if (userInfoString.isNullOrBlank()) null
            else try {
                val model = serializer.serializersModule.serializer<UserInfo>()
                serializer.decodeFromString(model, userInfoString)
            } catch (e: Exception) {
                // A malformed stored value is logged to Crashlytics and treated as absent, so the
                // default user info is used instead.
                JPLog.logThrowable(crashlytics, "UserInfoManager", e,"")
                null
            }
        }

    /**
     * Only replaces the in-memory value; storage keeps the old JSON until saveUserInfo is called.
     */
    fun resetUserInfo() {
        userInfo = createDefaultUserInfo()
    }

    fun createDefaultUserInfo() =
        UserInfo("", false, false, null,null,false, false,false)

    fun getUserInfo(): UserInfo = userInfo

    /**
     * Writes with apply, so the commit to disk is asynchronous; an encoding error is logged and
     * leaves the stored value unchanged.
     */
    fun saveUserInfo() {
        userInfo.let { userInfo ->
            val crashlytics = Firebase.crashlytics
            // A composite interface writes through its encoding part, which must be JSON based
            val serializer = when (serializationInterface) {
                is ApiSuccess -> serializationInterface.json
                is CacheFailure -> when (val delegate = serializationInterface.encodingInterface) {
                    is ApiSuccess -> delegate.json
                    else -> throw IllegalArgumentException().fillInStackTrace()
                }
                else -> throw IllegalArgumentException().fillInStackTrace()
            }
            val json = if (userInfo == null) null
            else try {
                val model = serializer.serializersModule.serializer<UserInfo>()
                serializer.encodeToString(model, userInfo)
            } catch (e: Exception) {
                JPLog.logThrowable(crashlytics, "UserInfoManager", e,"")
                null
            }
            json?.let {
                preferences.edit().putString("userInfo", json).apply()
            }
        }
    }

    /**
     * The field is assigned before saving because saveUserInfo serializes whatever the field
     * currently holds.
     */
    fun setUserInfo(value: UserInfo) {
        userInfo = value
        saveUserInfo()
    }
}
