package billing

/**
 * Reports which consent settings id is in use.
 */
interface BillingService {
    fun updateSettingsId(settingsId: String)
}
