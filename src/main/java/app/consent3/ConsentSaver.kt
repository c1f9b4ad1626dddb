/*
 * Declares one operation that saves consent data and reports the outcome through a success
 * callback or a failure callback.
 */
package app.consent3

import com.usercentrics.sdk.v2.consent.data.SaveConsentsData

interface ConsentSaver {
    fun saveConsents(
        consentsData: SaveConsentsData,
        shouldUseV1: Boolean,
        askConsentAtEveryVisit: Boolean,
        onSuccess: () -> Unit,
        onFailure: (Throwable) -> Unit
    )

}
