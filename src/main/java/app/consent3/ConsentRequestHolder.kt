/*
 * Holds a REST client, network resolver and JSON codec as a ConsentService, declaring no members
 * of its own.
 */
package app.consent3

import json.JsonCodec
import network.NetworkResolver
import rest.RestClient

class ConsentRequestHolder(
    private val requests: RestClient,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonCodec
) : ConsentService {


}
