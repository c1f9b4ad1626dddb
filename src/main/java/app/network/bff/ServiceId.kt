package app.network.bff

/**
 * returns the Id of the item: the numeric id when it is non-zero, otherwise the idString
 */
fun IdentifiedItem.resolveId() = id.takeIf { it != 0 }?.toString() ?: idString
