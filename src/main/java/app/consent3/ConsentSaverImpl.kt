/*
 * Saves consents by posting a GraphQL saveConsents mutation, encoded as JSON, to the resolver's
 * consents URL. saveConsents first builds the request body through buildMutation and
 * toGraphQLConsents, which turns each service entry into one GraphQLConsent that also carries
 * fields shared by the whole request. It then attaches headers that include a fresh request ID.
 * Finally it hands the body to the REST client, whose callbacks report the result to the caller.
 */
package app.consent3

import com.usercentrics.sdk.v2.consent.api.ConsentString
import com.usercentrics.sdk.v2.consent.api.GraphQLConsent
import com.usercentrics.sdk.v2.consent.api.GraphQLQueryMutation
import com.usercentrics.sdk.v2.consent.api.SaveConsentsVariables
import com.usercentrics.sdk.v2.consent.data.DataTransferObject
import com.usercentrics.sdk.v2.consent.data.SaveConsentsData
import security.UuidGenerator
import json.JsonCodec
import json.JsonCodecProvider
import network.NetworkResolver
import rest.RestClient

class ConsentSaverImpl(
    private val requests: RestClient,
    private val networkResolver: NetworkResolver,
    private val jsonParser: JsonCodec
) : ConsentSaver {

    // The two flags are not used by this implementation.
    override fun saveConsents(
        consentsData: SaveConsentsData,
        shouldUseV1: Boolean,
        askConsentAtEveryVisit: Boolean,
        onSuccess: () -> Unit,
        onError: (Throwable) -> Unit
    ) {
        // Encoding runs before the post and is not routed through onError, so any exception thrown
        // while encoding reaches the caller directly.
        val query = serializeMutation(consentsData)

        val headers = buildHeaders()
        val endpoint = networkResolver.consentsUrl()

        // The success lambda discards the response body, so callers learn only that the post
        // completed.
        requests.post(
            endpoint,
            query,
            headers,
            { _ -> onSuccess() },
            onError
        )
    }

    /**
     * A new X-Request-ID is generated on each call, so every post carries its own ID.
     */
    private fun buildHeaders(): Map<String, String> {
        return mapOf(
            "Accept" to "application/json",
            "Access-Control-Allow-Origin" to "*",
            "X-Request-ID" to UuidGenerator.generate()
        )
    }

    /**
     * The mutation text and operation name are fixed, and the consent string is always built from
     * two nulls. Only the consents list varies with the input.
     */
    private fun buildMutation(consentsData: SaveConsentsData): GraphQLQueryMutation {
        val mutation =
            "mutation saveConsents(\$consents: [NewCreateConsentInput], \$consentString: ConsentString) { " +
                    "saveConsents(consents: \$consents, consentString: \$consentString) { " +
                    "data { consentId } } }"
        val name = "saveConsents"
        val consents = toGraphQLConsents(consentsData.b())
        val consentString = ConsentString(null, null)

        val variables = SaveConsentsVariables(consents, consentString)
        return GraphQLQueryMutation(name, mutation, variables)
    }

    private fun serializeMutation(consentsData: SaveConsentsData): String {
        val mutation = buildMutation(consentsData)
        val serializer = GraphQLQueryMutation.serializer()
        // Encodes with the codec from JsonCodecProvider, not with the jsonParser constructor
        // property.
        return JsonCodecProvider.get().encode(serializer, mutation)
    }


    /**
     * Maps one-to-one over the service entries, so two entries yield two GraphQLConsents that
     * share every argument not read from service. The fourth argument is "1" when service.c() is
     * true and "0" otherwise. The ninth argument is always an empty string.
     */
    private fun toGraphQLConsents(dataTransferObject: DataTransferObject): List<GraphQLConsent> {
        return dataTransferObject.c().map { service ->
            GraphQLConsent(
                dataTransferObject.b().a().b(),
                dataTransferObject.a(),
                dataTransferObject.d().a(),
                if (service.c()) "1" else "0",
                service.a(),
                service.d(),
                dataTransferObject.d().c(),
                service.b(),
                "",
                dataTransferObject.d().b(),
                dataTransferObject.d().d(),
                dataTransferObject.b().b().b()
            )
        }
    }
}
