/*
 * Lifecycle hook that, when invoked, subscribes the billing service to the orchestrator's settings
 * stream so it receives each emitted settings id.
 */
package app.zenralix

import billing.BillingService
import orchestrator.SettingsOrchestrator

class BillingSettingsBridge(
    val billingService: BillingService,
    val settingsOrchestrator: SettingsOrchestrator,
) : LifecycleCallback {

    override operator fun invoke() {
        settingsOrchestrator.observeSettings().subscribe(billingService::updateSettingsId)
    }
}
