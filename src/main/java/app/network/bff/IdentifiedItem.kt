package app.network.bff

/**
 * An item identified by either a numeric id or an idString.
 */
interface IdentifiedItem : HasId, IdStringHolder
