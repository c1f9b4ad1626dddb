package config

/**
 * Build flavour settings read across the app.
 */
object AppConfig {
    const val usercentricsEnabled = true
    const val debug_menu_enabled = false
    const val show_article_locked_state_in_article_lists = true
    const val showArticleLockedState = true
    const val appNexusEnabled = true
    const val appNexus_memberId = "1000"
    val appNexus_publisherId: String? = null
    const val use_bff_for_frontpages = true
    const val can_use_bff_for_reading_list = true
    const val place_article_reading_list_control_under_header = false
    const val legacyByline = false
    const val authorsFlag = true
    const val webContentsDebuggingEnabled = false
    const val useMedieLogin = true
    const val syncJobAds = true
    const val showArticleContentGiftIfArticleSupportsIt = true
    const val register_article_is_read = true
    val oAuth_scopes = listOf("openid", "profile", "email")
    const val isBuildFlavourSupportingBlocksTablet = true
    const val hideArticleImages = false
    const val gemiusTrackingEnabledForProductionBuilds = true
}
