/*
 * Keeps CCPA consent in a CcpaCache under the fixed version 1. setCcpaStorage stamps the
 * last-update time and writes a new CCPAData record, while setIabAgreement only holds the
 * agreement in memory until the next write.
 */
package ccpa

import caching.CcpaCache
import com.usercentrics.ccpa.CCPAData
import logging.ConsentLogger
import storage.DeviceStorage
import time.DateTime

internal class CcpaConsent(
    private val storage: DeviceStorage,
    private val logger: ConsentLogger
) : CcpaConsentStore {

    private var optOut: Boolean? = null
    private var iabAgreement: Boolean? = null
    private val version: Int = 1
    // Cache debug messages are forwarded to the logger
    private val cache: CcpaCache = CcpaCache(storage.getPreferences()) { debugMsg -> logger.log(debugMsg) }

    override val ccpaData: CCPAData
        get() = cache.get(version)

    override fun setCcpaStorage(isOptedOut: Boolean, isNoticeGiven: Boolean?) {
        optOut = isOptedOut
        storage.setLastUpdate(DateTime().now())
        // The record carries the iabAgreement last passed to setIabAgreement, or null if none has
        // been given yet.
        cache.set(version, CCPAData(version, isNoticeGiven, isOptedOut, iabAgreement))
    }

    override fun setIabAgreement(iabAgreementExists: Boolean?) {
        iabAgreement = iabAgreementExists
        optOut = ccpaData.optOut
    }
}
