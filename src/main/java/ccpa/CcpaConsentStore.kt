/*
 * Contract for reading stored CCPA data and updating opt-out, notice and IAB agreement.
 */
package ccpa

import com.usercentrics.ccpa.CCPAData

internal interface CcpaConsentStore {
    val ccpaData: CCPAData
    fun setCcpaStorage(isOptedOut: Boolean, isNoticeGiven: Boolean? = true)
    fun setIabAgreement(iabAgreementExists: Boolean?)
}
