package app.linkresolver

/** Used when AppConfig.register_article_is_read is off: registers nothing, reports nothing as read. */
class LinkResolverDisabled : LinkResolver {
    override fun markAsRead(articleId: String) {}

    override fun isRead(articleId: String): Boolean = false
}
