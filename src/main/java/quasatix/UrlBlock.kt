package quasatix

import wm.u_2

/**
 * Stores httpUrl as u_2, whereas LinkBlock keeps its url as a String.
 */
class UrlBlock(val httpUrl: u_2) : ArticleContentItem {
    override val type: Int = 16

}
