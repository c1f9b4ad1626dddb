/*
 * Supplies legal-basis localization text for a given language code.
 */
package translation

import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

internal interface LegalBasisLocalizer {
    fun getLocalization(language: String): LegalBasisLocalization
}
