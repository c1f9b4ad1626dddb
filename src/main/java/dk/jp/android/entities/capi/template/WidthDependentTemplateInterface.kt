/*
 * Chooses a template's tablet block list when the build flavour allows it and the screen is wide
 * enough, else its phone list.
 */
package dk.jp.android.entities.capi.template

import android.content.res.Configuration
import dk.jp.android.app.JpApplication
import config.AppConfig
import no.energiwatch.R

/**
 * A template with one block list for phones and one for wide screens.
 */
interface WidthDependentTemplateInterface {
    val metadata: TemplateMetadata?
    val blocks: List<BlockItem>?
    val blocksTablet: List<BlockItem>?
}

fun WidthDependentTemplateInterface.getCorrectBlocks(
    configuration: Configuration = JpApplication.instance.resources.configuration
): List<BlockItem>? {
    val isBuildFlavourSupportingBlocksTablet = AppConfig.isBuildFlavourSupportingBlocksTablet
    // The threshold is inclusive: with a resource value of 600, widths of 600 and above select
    // blocksTablet.
    val isLargeWidthLayout =
        configuration.screenWidthDp >= JpApplication.instance.resources.getInteger(R.integer.screenWidthDpForLargeWidthLayout)
    return if (isBuildFlavourSupportingBlocksTablet && isLargeWidthLayout) {
        // A null blocksTablet is returned as is, with no fallback to blocks.
        blocksTablet
    } else {
        blocks
    }
}
