package consent.builder

import consent.PoweredBy
import consent.PoweredByInput

/**
 * Builds the "powered by" line for the layer's language.
 */
object PoweredByBuilder {
    fun build(input: PoweredByInput): PoweredBy = PoweredBy(input.languageCode)
}
