/*
 * Abstracts fetching a consent disclosure for a URL; ConsentDisclosureFetcher implements it.
 */
package app.consent.disclosure

import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject

interface ConsentDisclosureSource {
    fun fetchDisclosure(cookieInfoURL: String): ConsentDisclosureObject
}
