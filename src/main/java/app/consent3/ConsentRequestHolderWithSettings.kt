/*
 * Holds a REST client, network resolver, JSON codec and settings orchestrator as a ConsentService;
 * its body declares nothing beyond these constructor properties.
 */
package app.consent3

import json.JsonCodec
import network.NetworkResolver
import rest.RestClient
import orchestrator.SettingsOrchestrator

class ConsentRequestHolderWithSettings(
    private val requests: RestClient,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonCodec,
    private val settingsOrchestrator: SettingsOrchestrator
) : ConsentService  {
}
