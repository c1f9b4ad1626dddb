// Stand-in for the Usercentrics SDK's error types (not served).
package com.usercentrics.sdk.errors

open class UsercentricsException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

open class UsercentricsError(message: String? = null, cause: Throwable? = null) : Exception(message, cause)

class NotInitializedException : UsercentricsException("Usercentrics was not initialized")

class NotReadyException : UsercentricsException("Usercentrics is not ready")
