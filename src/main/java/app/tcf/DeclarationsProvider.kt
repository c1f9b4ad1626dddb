/*
 * Contract for obtaining Declarations for a given language string.
 */
package app.tcf

import com.usercentrics.tcf.core.model.gvl.Declarations

internal interface DeclarationsProvider {
    fun fetchDeclarations(language: String): Declarations
}
