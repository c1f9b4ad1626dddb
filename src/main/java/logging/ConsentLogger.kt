package logging

/**
 * Debug and error messages of the consent code.
 */
interface ConsentLogger {
    fun log(message: String)

    fun error(message: String, cause: Throwable? = null)
}
