/*
 * Enumerates four result states: success, failure, missing internet connection and unauthorized.
 */
package app.model

enum class AuthResult2 {
    SUCCESSFUL,
    FAILED,
    MISSING_INTERNET_CONNECTION,
    UNAUTHORIZED;
}
