package app.linkresolver

/** Registers which articles have been read and answers whether one has. */
interface LinkResolver {
    fun markAsRead(articleId: String)
    fun isRead(articleId: String): Boolean
}
