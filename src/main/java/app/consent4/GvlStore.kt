/*
 * Contract for loading a vendor list by ID and declarations by language, then reading them back.
 */
package app.consent4

import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

interface GvlStore {

    fun loadVendorList(vendorListId: Int)
    fun getVendorList(): VendorList?

    fun loadDeclarations(language: String)
    fun getDeclarations(): Declarations?
}
