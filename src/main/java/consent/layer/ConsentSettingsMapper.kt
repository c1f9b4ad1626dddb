/*
 * Turns SDK settings, TCF data, categories and consent services into one TextConfig made of a
 * first-layer header, a button layout and two settings sections, with buildViewModel as the entry
 * point. The mapper holds no mutable state: each builder reads only the constructor values and
 * returns new objects, so the builders can be called in any order and repeated. The first section
 * stacks TCF purposes, features and categories, and the second stacks TCF vendors, each expanded
 * through VendorSettingsMapper, followed by consent services. When GDPR does not apply on TCF, the
 * categories and services blocks are left out.
 */
package consent.layer

import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

import app.consent.ui.LinkPlacement
import app.consent.ui.TcfMapper
import app.util.hasMoreThanOne

import consent.builder.ButtonsBuilder
import consent.builder.PoweredByBuilder

import ui.LogoPosition

import consent.ButtonAction
import consent.ButtonConfig
import consent.ButtonLayoutConfig
import consent.ConsentItem
import consent.ConsentService
import consent.ControllerInfo
import consent.CustomizationStyles
import consent.DetailRow
import consent.DetailsWrapper
import consent.FirstLayerConfig
import consent.Language
import consent.LanguageList
import consent.LinkItem
import consent.LinkType
import consent.ListSection
import consent.PoweredByInput
import consent.PurposeList
import consent.SectionItem
import consent.ServiceDetails
import consent.SettingsBlock
import consent.SettingsSection
import consent.TcfHolder
import consent.TextConfig
import consent.VendorList
import consent.CategoryList

import storage.VendorDetailsBuilder
import storage.VendorInput

import texts.Labels

/**
 * Converts SDK consent state and settings into a view model.
 * No Android dependencies.
 */
internal class ConsentSettingsMapper(
    val settings: UsercentricsSettings,
    val tcfData: TCFData,
    val translations: LegalBasisLocalization,
    val customization: CustomizationStyles,
    val gdprAppliesOnTCF: Boolean,
    val categories: List<UsercentricsCategory>,
    val services: List<ConsentService>,
    val labels: Labels,
    val controllerId: String,
) {

    //region Public

    fun buildViewModel(): TextConfig = TextConfig(
        layout = buildLayout(),
        options = buildConsentConfig(),
        sections = buildSections(),
    )

    fun buildLayout(): FirstLayerConfig {
        // Every settings.z()!! in this class throws a NullPointerException when z() returns null,
        // so a non-null z() is a precondition for building any part of the view model.
        val title = settings.z()!!.G()
        val links = buildLegalLinks()
        // A null E() becomes an empty description rather than null, and surrounding whitespace is
        // trimmed.
        val description = settings.z()!!.E()?.trim() ?: ""
        val stacks = buildAdditionalVendors()
        val poweredByText = settings.j()?.e()
        return FirstLayerConfig(
            title,
            null,
            description,
            links,
            LogoPosition.LEFT,
            poweredByText,
            stacks,
            null,
            null,
        )
    }

    /**
     * Both sections are always returned, in this order, even when every block inside them was
     * dropped and their lists are empty.
     */
    fun buildSections(): List<SettingsSection> = listOf(
        buildTcfSections(),
        buildVendorSections(),
    )

    //endregion

    //region Purposes

    fun buildTcfSections(): SettingsSection {
        // Blocks are appended in display order, and a builder that returns null simply adds
        // nothing.
        val list = mutableListOf<SettingsBlock>()
        buildTcfPurposeSection()?.let { list.add(it) }
        buildTcfFeatureSection()?.let { list.add(it) }
        // Categories show at the end of purposes. Group is hidden if gdpr doesn't apply on Tcf.
        buildCategorySection()?.let { list.add(it) }
        return SettingsSection(
            settings.z()!!.K(), ListSection(list)
        )
    }

    fun buildTcfPurposeSection(): SettingsBlock? {
        val purposes = buildTcfPurposes()
        val specialPurposes = buildTcfSpecialPurposes()
        // The block is dropped only when both lists are empty; otherwise regular purposes come
        // before special purposes in one list.
        if (purposes.isEmpty() && specialPurposes.isEmpty()) return null
        return SettingsBlock(title = settings.z()!!.w(), items = purposes + specialPurposes)
    }

    fun buildTcfPurposes(): List<SectionItem> {
        // An empty b() returns early, so TcfMapper.buildPurposes is never called with nothing
        // to map.
        if (tcfData.b().isEmpty()) return emptyList()
        // Each mapped purpose is wrapped with a false flag, while special features in
        // buildTcfVendors use true, and it also gets consent or legitimate-interest toggles from
        // buildLegalBases.
        return TcfMapper.buildPurposes(tcfData)
            .map { TcfHolder(it, false) }
            .map { holder ->
                SectionItem(
                    holder,
                    PurposeList(holder.description, holder.illustrations),
                    buildLegalBases(holder),
                )
            }
    }

    fun buildTcfSpecialPurposes(): List<SectionItem> {
        val specialPurposes = tcfData.d()
        if (specialPurposes.isEmpty()) return emptyList()
        // Special purposes use the one-argument SectionItem, so they carry no detail list and no
        // toggles.
        return specialPurposes.map { SectionItem(it) }
    }

    fun buildTcfFeatureSection(): SettingsBlock? {
        val features = buildTcfFeatures()
        // The feature block's second half comes from c() through buildSpecialFeatures. Those items
        // get no consent or legitimate-interest toggles (null legal bases).
        val specialFeatures = buildTcfVendors()
        if (features.isEmpty() && specialFeatures.isEmpty()) return null
        return SettingsBlock(
            title = settings.z()!!.s(),
            items = features + specialFeatures,
        )
    }

    fun buildTcfFeatures(): List<SectionItem> {
        val features = tcfData.a()
        if (features.isEmpty()) return emptyList()
        // Like special purposes, features get no detail content or toggles.
        return features.map { SectionItem(it) }
    }

    fun buildTcfVendors(): List<SectionItem> {
        if (tcfData.c().isEmpty()) return emptyList()
        return TcfMapper.buildSpecialFeatures(tcfData)
            .map { TcfHolder(it, true) }
            .map { holder ->
                SectionItem(
                    holder,
                    PurposeList(holder.description, holder.illustrations),
                    null,
                )
            }
    }

    fun buildCategories(): List<SectionItem> {
        if (categories.isEmpty()) return emptyList()
        // Each category carries its own services, each wrapped in ServiceDetails, plus the
        // category's b() as the third SectionItem argument.
        return TcfMapper.buildCategories(categories, services).map { categoryProps ->
            val categoryList = CategoryList(
                categoryProps.services.map { ServiceDetails(it) }
            )
            SectionItem(
                categoryProps,
                categoryList,
                categoryProps.category.b(),
            )
        }
    }

    fun buildCategorySection(): SettingsBlock? {
        // The GDPR check runs before any category is mapped, so no mapping work is done when the
        // block is hidden.
        if (isNotGdprOnTcf()) return null
        val categories = buildCategories()
        if (categories.isEmpty()) return null
        return SettingsBlock(
            title = settings.z()!!.u(),
            items = categories,
        )
    }

    fun isNotGdprOnTcf(): Boolean {
        return !gdprAppliesOnTCF
    }

    //endregion

    //region Vendors

    fun buildVendorSections(): SettingsSection {
        val list = mutableListOf<SettingsBlock>()
        buildStacksSection()?.let { list.add(it) }
        buildServiceSection()?.let { list.add(it) }
        // Stacks come before services; the stacks block depends only on g(), not on the GDPR flag.
        return SettingsSection(
            settings.z()!!.L(), VendorList(list)
        )
    }

    fun buildStacksSection(): SettingsBlock? {
        if (tcfData.g().isEmpty()) return null
        // Each VendorSettingsMapper computes its purpose and feature rows while it is being
        // constructed, so they already exist when tcfHolder and buildVendor are read.
        val vendors = TcfMapper.buildVendors(tcfData)
            .map { VendorSettingsMapper(it, settings, labels) }
            .map {
                val holder = it.tcfHolder
                SectionItem(
                    holder,
                    DetailsWrapper(it.buildVendor()),
                    buildLegalBases(holder),
                )
            }
        return SettingsBlock(
            title = settings.z()!!.t(),
            items = vendors,
        )
    }

    fun buildServiceSection(): SettingsBlock? {
        if (isNotGdprOnTcf()) return null
        if (services.isEmpty()) return null
        // Services keep their input order; each one gets one toggle and one details wrapper.
        val list = services.map {
            val wrapper = DetailsWrapper(
                ServiceDetails(it, buildServiceDetails(it)),
            )
            // Essential services get a disabled toggle, so their shown consent status cannot be
            // changed; all other services can be toggled.
            val toggle = ConsentItem(
                id = "consent",
                disabled = it.isEssential,
                value = it.consent.status,
            )
            SectionItem(it, toggle, wrapper)
        }
        // Controller info is attached only to the services block, not to the stacks block.
        return SettingsBlock(
            title = settings.z()!!.v(),
            items = list,
            controllerInfo = buildControllerInfo(),
        )
    }

    //endregion

    //region Buttons

    fun buildConsentConfig(): ButtonLayoutConfig {
        // Deny all, accept all and save settings buttons.
        val denyAllButton = if (settings.z()!!.F()) {
            // When F() is true there is no deny-all button, and ButtonsBuilder receives null
            // for it.
            null
        } else {
            // The deny-all button uses c() as its title and the denyAll style; it exists only when
            // F() is false.
            ButtonConfig(
                title = settings.z()!!.c(),
                action = ButtonAction.DENY_ALL,
                styles = customization.buttonStyles.denyAll,
            )
        }
        val acceptAllButton = ButtonConfig(
            title = settings.z()!!.b(),
            action = ButtonAction.ACCEPT_ALL,
            styles = customization.buttonStyles.acceptAll,
        )
        val saveButton = ButtonConfig(
            title = settings.z()!!.d(),
            action = ButtonAction.SAVE_SETTINGS,
            styles = customization.buttonStyles.saveSettings,
        )
        // ButtonsBuilder decides the portrait and landscape arrangements from the same three
        // configs, with the deny slot possibly null.
        val buttonConfig = ButtonsBuilder(acceptAllButton, denyAllButton, saveButton)
        // The powered-by data depends only on the language code from settings.l().
        return ButtonLayoutConfig(
            poweredBy = PoweredByBuilder.build(
                PoweredByInput(
                    languageCode = settings.l(),
                )
            ),
            buttons = buttonConfig.buildButtons(),
            buttonsLandscape = buttonConfig.buildLandscapeButtons(),
        )
    }

    //endregion

    //region Consent items

    fun buildLegalBases(model: TcfHolder): List<ConsentItem> {
        // The result has zero, one or two items. For example, a holder that shows only the consent
        // toggle yields one item with id "consent", and one that shows both yields consent first,
        // then legitimateInterest.
        val array = mutableListOf<ConsentItem>()
        // Neither TCF toggle is disabled, unlike service toggles, which are disabled for essential
        // services.
        if (model.showConsentToggle) array.add(
            ConsentItem(
                id = "consent",
                title = settings.z()!!.M(),
                disabled = false,
                value = model.consentValue,
            )
        )
        if (model.showLegitimateInterestToggle) array.add(
            ConsentItem(
                id = "legitimateInterest",
                title = settings.z()!!.N(),
                disabled = false,
                value = model.legitimateInterestValue,
            )
        )
        return array
    }

    //endregion

    //region Service props

    fun buildControllerInfo(): ControllerInfo = ControllerInfo(
        text = translations.b().b(),
        linkTo = controllerId,
    )

    /**
     * The two fixed arguments true and null, together with true for the builder, distinguish
     * service details from TCF vendor details, which pass false; the builder may return null, and
     * the details row is then absent.
     */
    fun buildServiceDetails(service: ConsentService): DetailRow? = VendorDetailsBuilder(
        VendorInput(
            service.cookieMaxAgeSeconds,
            service.usesNonCookieAccess,
            service.deviceStorageDisclosureUrl,
            service.deviceStorage,
            true,
            null,
            labels.storageLabels,
        ),
        true,
    ).build()

    //endregion

    //region Details

    fun buildAdditionalVendors(): LanguageList? {
        // Each t() entry becomes a Language, and entries are sorted by value so the list order
        // does not depend on input order.
        val stacks = settings.t().map { Language(it) }
        val list = stacks.sortedWith(NameComparator())
        // A list without more than one entry returns null, so the first layer gets no language
        // list.
        if (!list.hasMoreThanOne()) return null
        // The entry from settings.s() is passed separately as the second LanguageList argument and
        // is not part of the sorted list.
        val controller = Language(settings.s())
        return LanguageList(list, controller)
    }

    fun buildLegalLinks(): List<List<LinkItem>> {
        // Privacy policy link, titled by r().U() and pointing to u(); the vendor policy row in
        // VendorSettingsMapper reuses the same title.
        val persLink1 = LinkItem(
            title = settings.r().U(),
            url = settings.u(),
            action = LinkType.URL,
            placement = LinkPlacement.PRIVACY_POLICY_LINK,
        )
        // Imprint link, titled by r().D() and pointing to p().
        val persLink2 = LinkItem(
            title = settings.r().D(),
            url = settings.p(),
            action = LinkType.URL,
            placement = LinkPlacement.IMPRINT_LINK,
        )
        // Both links share one row; empty links and an empty row are dropped.
        return listOf(
            listOf(persLink1, persLink2)
                .filter { !it.isEmpty }
        )
            .filter { it.isNotEmpty() }
    }

    //endregion

    class NameComparator : Comparator<Language> {
        /**
         * compareValues orders by value's natural ordering and puts a null value before a non-null
         * one.
         */
        override fun compare(o1: Language, o2: Language): Int = compareValues(o1.value, o2.value)
    }

}
