package ui.controller

import enums.ConsentFramework
import consent.ConsentSettings

/**
 * Configuration of a controller.
 *
 * @param controllerId id of the controller
 * @param uiVariant visual variant of the controller
 * @param settings settings of the component
 */
class ControllerConfig(
    private val controllerId: String,
    private val uiVariant: ConsentFramework,
    private val settings: ConsentSettings
) {

    /**
     * Both accessors are internal, so code outside this module cannot read the id or settings.
     */
    internal fun getControllerId() = controllerId

    internal fun getSettings() = settings
}
