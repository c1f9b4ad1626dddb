package app.viewstorage

/**
 * State a stored view reports to its host so the host can show or hide the views around it.
 */
interface ViewState
