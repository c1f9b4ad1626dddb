package app.consent5

import com.usercentrics.sdk.v2.settings.data.CCPASettings
import enums.ConsentLayer

/**
 * Defines the policy to decide whether the CCPA consent UI should be displayed
 * to the user and at which consent layer.
 */
interface CcpaReshowPolicy {
    /**
     * Returns true if the CCPA consent resurface is required.
     */
    fun isReshowRequired(): Boolean

    /**
     * Decides the CCPA layer to be displayed, given the CCPA settings
     * and whether a settings version change requires a reshow.
     */
    fun decideCcpaLayer(ccpaOptions: CCPASettings, versionChangeRequiresReshow: Boolean): ConsentLayer
}
