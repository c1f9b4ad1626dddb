// Stand-in for the Usercentrics SDK's TCF global vendor list model (not served): the GVL JSON parts by id.
package com.usercentrics.tcf.core.model.gvl

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class Declarations(
    val purposes: Map<String, JsonObject> = emptyMap(),
    val specialPurposes: Map<String, JsonObject> = emptyMap(),
    val features: Map<String, JsonObject> = emptyMap(),
    val specialFeatures: Map<String, JsonObject> = emptyMap(),
    val stacks: Map<String, JsonObject> = emptyMap(),
)

@Serializable
data class VendorList(
    val vendorListVersion: Int? = null,
    val vendors: Map<String, JsonObject> = emptyMap(),
)
