/*
 * Declares callback-based loading of a vendor list by version number and of declarations by
 * settings id. Each call reports either its result or a UsercentricsException.
 */
package vendorlist

import com.usercentrics.sdk.errors.UsercentricsException
import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

interface VendorListApi {
    fun loadVendorList(version: Int, onSuccess: (VendorList) -> Unit, onError: (UsercentricsException) -> Unit)

    fun loadDeclarations(settingsId: String, onSuccess: (Declarations) -> Unit, onError: (UsercentricsException) -> Unit)
}
