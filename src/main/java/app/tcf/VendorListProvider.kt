/*
 * Contract for obtaining a VendorList by its integer version number.
 */
package app.tcf

import com.usercentrics.tcf.core.model.gvl.VendorList

internal interface VendorListProvider {
    fun fetchVendorList(version: Int): VendorList
}
