// Stand-in for Firebase Authentication (not served here): anonymous sign-in only, with an ID token
// made on this device (an unsigned JWT valid for one hour) instead of one from the sign-in service.
package com.google.firebase.auth

import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class GetTokenResult(val token: String?)

class FirebaseUser internal constructor(val uid: String) {
    private var token: String? = null

    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> {
        if (forceRefresh || token == null) {
            val now = System.currentTimeMillis() / 1000
            fun part(s: String) = Base64.encodeToString(s.toByteArray(), Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
            token = part("""{"alg":"none","typ":"JWT"}""") + "." +
                part("""{"sub":"$uid","provider_id":"anonymous","iat":$now,"exp":${now + 3600}}""") + "."
        }
        return Tasks.forResult(GetTokenResult(token))
    }
}

class AuthResult(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        private set

    fun signInAnonymously(): Task<AuthResult> {
        val user = currentUser ?: FirebaseUser(UUID.randomUUID().toString()).also { currentUser = it }
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
