/*
 * Caches one vendor list and one declarations object fetched through the two providers. Each load
 * call replaces the cached value with whatever its provider returns, and each getter hands that
 * value back, so a getter yields null until its load has run.
 */
package app.consent4

import app.tcf.DeclarationsProvider
import app.tcf.VendorListProvider
import com.usercentrics.tcf.core.model.gvl.Declarations
import com.usercentrics.tcf.core.model.gvl.VendorList

internal class GvlStoreImpl(
    private val vendorListRepository: VendorListProvider,
    private val declarationsRepository: DeclarationsProvider,
) : GvlStore {
    private var vendorList: VendorList? = null
    private var declarations: Declarations? = null

    override fun loadVendorList(vendorListId: Int) {
        vendorList = vendorListRepository.fetchVendorList(vendorListId)
    }

    override fun getVendorList(): VendorList? = vendorList

    override fun loadDeclarations(language: String) {
        declarations = declarationsRepository.fetchDeclarations(language)
    }

    override fun getDeclarations(): Declarations? = declarations
}
