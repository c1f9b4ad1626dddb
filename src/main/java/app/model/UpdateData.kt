package app.model

/**
 * One update handed to an UpdateListener.
 */
class UpdateData
