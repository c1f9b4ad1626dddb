package app.linkresolver

/** Keeps the ids of read articles for the running process; every instance shares one store. */
class LinkResolverEnabled : LinkResolver {
    override fun markAsRead(articleId: String) {
        synchronized(readIds) { readIds.add(articleId) }
    }

    override fun isRead(articleId: String): Boolean = synchronized(readIds) { articleId in readIds }

    private companion object {
        val readIds = HashSet<String>()
    }
}
