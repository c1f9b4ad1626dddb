/*
 * Describes the first layer: title, descriptions, rows of links, logo position and URL, a language
 * list and an optional close link or icon.
 */
package consent

import ui.LogoPosition

internal class FirstLayerConfig(
    val title: String,
    val shortDescription: String?,
    val contentDescription: String,
    val links: List<List<LinkItem>>,
    val logoPosition: LogoPosition,
    val logoURL: String?,
    val language: LanguageList?,
    val firstLayerCloseLink: String?,
    val firstLayerCloseIcon: Boolean?,
)
