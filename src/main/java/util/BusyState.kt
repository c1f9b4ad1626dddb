package util

/**
 * Busy state of the sign-in flow; the auth manager holds one.
 */
class BusyState
