package links

import android.content.Context
import app.linkresolver.LinkResolver
import app.linkresolver.LinkResolverDisabled
import app.linkresolver.LinkResolverEnabled
import config.AppConfig

/**
 * Builds the read-state store for list and related-article rows, the same one the app module
 * provides: registering only while AppConfig.register_article_is_read is on.
 */
class LinkResolverBuilder(context: Context) {
    fun build(): LinkResolver =
        if (AppConfig.register_article_is_read) LinkResolverEnabled() else LinkResolverDisabled()
}
