// Stand-in for the Usercentrics SDK's consent GraphQL request body (not served), sent as JSON.
package com.usercentrics.sdk.v2.consent.api

import kotlinx.serialization.Serializable

@Serializable
data class GraphQLQueryMutation(val operationName: String, val query: String, val variables: SaveConsentsVariables)

@Serializable
data class SaveConsentsVariables(val consents: List<GraphQLConsent>, val consentString: ConsentString)

@Serializable
data class ConsentString(val tcf: String?, val ccpa: String?)

@Serializable
data class GraphQLConsent(
    val action: String,
    val appVersion: String,
    val controllerId: String,
    val consentStatus: String,
    val consentTemplateId: String,
    val consentTemplateVersion: String,
    val language: String,
    val processorId: String,
    val referrer: String,
    val settingsId: String,
    val settingsVersion: String,
    val consentType: String,
)
