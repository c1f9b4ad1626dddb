package app.network.bff

/**
 * Holds an Integer ID.
 */
interface HasId {
    /**
     * Zero is treated by resolveId as no numeric id, so idString is used.
     */
    val id: Int
}
