/*
 * Fetches a consent disclosure by requesting the given URL through the injected RequestFactory and
 * decoding the response body into a ConsentDisclosureObject. A body that does not decode makes
 * kotlinx.serialization throw to the caller.
 */
package app.consent.disclosure

import app.net.RequestFactory
import json.JsonCodec
import com.usercentrics.sdk.v2.settings.data.ConsentDisclosureObject
import kotlinx.serialization.decodeFromString

class ConsentDisclosureFetcher(
    private val cookieInformationApi: RequestFactory,
    private val json: JsonCodec
) : ConsentDisclosureSource {
    override fun fetchDisclosure(cookieInfoURL: String): ConsentDisclosureObject {
        val responseString = cookieInformationApi.createRequest(cookieInfoURL).body
        // Decoded with the injected JSON instance
        return json.json.decodeFromString<ConsentDisclosureObject>(responseString)
    }
}
