package app.consent.ui

/**
 * A dialog that reports its result through a ResultCallback.
 */
interface ConsentDialog
