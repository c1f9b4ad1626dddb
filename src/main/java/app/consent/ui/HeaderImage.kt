/*
 * Header choice for the first layer: none, an extended logo, or a logo with optional alignment and
 * height.
 */
package app.consent.ui

sealed class HeaderImage {
    object NoHeaderImage : HeaderImage()
    data class ExtendedLogoSettings(val image: Image) : HeaderImage()

    data class LogoSettings(
        val image: Image,
        val alignment: Alignment? = null,
        val heightInDp: Float? = null
    ) : HeaderImage()
}
