package network

/**
 * Tells fetchers whether to answer from cache without calling the network.
 */
interface NetworkStrategy {
    fun shouldSkipNetwork(): Boolean
}
