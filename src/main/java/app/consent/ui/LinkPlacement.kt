package app.consent.ui

/**
 * Where a link sits in a layer, also used to find it in tests.
 */
enum class LinkPlacement {
    PRIVACY_POLICY_LINK, IMPRINT_LINK, MORE_INFORMATION_LINK;
}
