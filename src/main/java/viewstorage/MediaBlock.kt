package viewstorage

import app.viewstorage.ViewFactory

/**
 * An article block whose view (a web view) is created once and kept in view storage.
 */
interface MediaBlock : ViewFactory
