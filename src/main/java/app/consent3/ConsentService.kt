package app.consent3

/**
 * Marks the holders that carry what a consent request needs.
 */
interface ConsentService
