// Stand-in for the Usercentrics SDK's consent data to save (not served); a() ... d() are the names the app's code
// calls them by.
package com.usercentrics.sdk.v2.consent.data

class SaveConsentsData(private val dataTransferObject: DataTransferObject) {
    fun b(): DataTransferObject = dataTransferObject
}

class DataTransferObject(
    private val applicationVersion: String,
    private val consent: DtoConsent,
    private val services: List<DtoService>,
    private val settings: DtoSettings,
) {
    fun a(): String = applicationVersion
    fun b(): DtoConsent = consent
    fun c(): List<DtoService> = services
    fun d(): DtoSettings = settings
}

/** The action taken and the consent type, each as a DtoValue. */
class DtoConsent(private val action: DtoValue, private val type: DtoValue) {
    fun a(): DtoValue = action
    fun b(): DtoValue = type
}

class DtoValue(private val value: String) {
    fun b(): String = value
}

class DtoService(private val id: String, private val processorId: String, private val status: Boolean, private val version: String) {
    fun a(): String = id
    fun b(): String = processorId
    fun c(): Boolean = status
    fun d(): String = version
}

class DtoSettings(private val controllerId: String, private val id: String, private val language: String, private val version: String) {
    fun a(): String = controllerId
    fun b(): String = id
    fun c(): String = language
    fun d(): String = version
}
