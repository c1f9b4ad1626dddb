package consent

/**
 * What a link in a consent layer opens.
 */
enum class LinkType {
    URL, MANAGE_SETTINGS, VENDOR_LIST;
}
