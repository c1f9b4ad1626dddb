package app.network.bff

/**
 * Holds an idString.
 */
interface IdStringHolder {
    /**
     * This is mutable, and resolveId returns it whenever the numeric id is zero.
     */
    var idString: String
}
