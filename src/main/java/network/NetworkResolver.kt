package network

/**
 * Gives the hosts the consent requests go to.
 */
interface NetworkResolver {
    fun baseUrl(): String

    fun consentsUrl(): String
}
