/*
 * Builds the details view for one TCF vendor as a list of DetailRow entries, wrapped with the
 * vendor's TcfHolder in a ServiceDetails. The five purpose and feature rows are computed once at
 * construction from the TCF2 settings titles and the vendor's id-and-name lists. The objection,
 * policy and storage-details rows are rebuilt on each read of sections. Rows that would be empty
 * are left out, so the list has between zero and eight entries.
 */
package consent.layer

import com.usercentrics.sdk.services.tcf.interfaces.IdAndName
import com.usercentrics.sdk.services.tcf.interfaces.TCFVendor
import com.usercentrics.sdk.v2.settings.data.TCF2Settings
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings

import app.consent.ui.VendorProps

import storage.VendorDetailsBuilder
import storage.VendorInput

import texts.Labels

import consent.DetailRow
import consent.ServiceDetails
import consent.StorageInfo
import consent.TcfHolder
import consent.TextBlock

/**
 * Converts [TCFVendor] and [TCF2Settings] into a view model.
 * No Android dependencies.
 */
class VendorSettingsMapper constructor(
    vendorProps: VendorProps,
    val settings: UsercentricsSettings,
    val labels: Labels,
) {

    //region Props

    val tcf2Settings: TCF2Settings get() = settings.z()!!

    val tcfHolder: TcfHolder = TcfHolder(vendorProps)
    /**
     * vendor must be declared before the row properties below, because Kotlin runs property
     * initializers in declaration order and they read vendor.
     */
    val vendor: TCFVendor = vendorProps.vendor

    /**
     * The title comes from a tcf2Settings getter, which calls settings.z()!! again on each access.
     */
    val purposes: DetailRow? =
        buildSection(tcf2Settings.S(), vendor.l())
    val legIntPurposes: DetailRow? =
        buildSection(tcf2Settings.R(), vendor.i())
    val features: DetailRow? =
        buildSection(tcf2Settings.U(), vendor.p())
    val specialFeatures: DetailRow? =
        buildSection(tcf2Settings.P(), vendor.h())
    val specialPurposes: DetailRow? =
        buildSection(tcf2Settings.T(), vendor.o())

    //endregion

    //region Public

    val sections: List<DetailRow> get() = listOfNotNull(
        purposes,
        legIntPurposes,
        features,
        specialFeatures,
        specialPurposes,
        buildObjectionSection(),
        buildPolicySection(),
        buildDetails(),
    )

    fun buildVendor(): ServiceDetails = ServiceDetails(
        tcfHolder.detailsModel,
        sections = sections,
    )

    //endregion

    //region Sections

    fun buildSection(title: String, idAndNameList: List<IdAndName>): DetailRow? {
        // Entries are joined as bullet lines. For example, entries whose b() values are A and B
        // give "• A\n• B". An empty list gives "", so the row is dropped.
        val text = idAndNameList.joinToString("\n") { "\u2022 " + it.b() }
        if (text.isBlank()) return null
        return DetailRow(title = title, content = TextBlock(text))
    }

    fun buildObjectionSection(): DetailRow? {
        val title = settings.r().g0()
        val text = labels.objectionText
        // e() is compared with true, so a null e() counts as false. The row also needs both a
        // non-blank title and non-blank text.
        val available = vendor.e() == true && (!title.isBlank() && !text.isBlank())
        return if (available) DetailRow(title = title, content = TextBlock(text)) else null
    }

    fun buildPolicySection(): DetailRow? {
        val url = vendor.k()
        // A blank policy URL drops the row instead of showing an empty link.
        if (url.isBlank()) return null
        return DetailRow(title = settings.r().U(), content = StorageInfo(url))
    }

    fun buildDetails(): DetailRow? {
        // Inside with(vendor), the calls c(), r(), g(), f(), q() and d() go to the TCFVendor
        // property; the local val named vendor is not yet in scope there.
        val vendor = with(vendor) {
            VendorInput(
                c()?.toLong(),
                r(),
                g(),
                f(),
                q(),
                d(),
                labels.storageLabels,
            )
        }
        // Passing false here, where service details pass true, selects the vendor form of the
        // storage details; a null result drops the row.
        return VendorDetailsBuilder(vendor, false).build()
    }

    //endregion

}
