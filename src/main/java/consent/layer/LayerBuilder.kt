/*
 * Turns TCF data, settings, categories and services into the consent UI model. buildLayerContext
 * calls three builders in turn: one for the first-layer text, links, logo and languages, one for
 * the button layout, and one for the sections covering purposes, special features and categories.
 * The shared state is read-only: the constructor inputs, the hideTcfPurposes flag, and the lazily
 * built stacks that both TCF sections reuse. The flag chooses between manage-settings and
 * save-settings controls throughout. Every builder dereferences settings.z() with !!, and so does
 * the flag's initializer, so a null there fails at construction.
 */
package consent.layer

import app.consent.ui.LinkPlacement
import app.consent.ui.StackProps
import app.consent.ui.TcfMapper
import app.util.emptyToNull
import app.util.hasMoreThanOne
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import consent.ButtonAction
import consent.ButtonConfig
import consent.ButtonLayoutConfig
import consent.CustomizationStyles
import consent.FirstLayerConfig
import consent.ItemConfig
import consent.Language
import consent.LanguageList
import consent.LayerItem
import consent.LinkItem
import consent.LinkType
import consent.PoweredBy
import consent.PoweredByInput
import consent.PurposeItem
import consent.SectionConfig
import consent.ConsentService
import consent.TrackingApi
import consent.TrackingConfig
import consent.UiConfig
import consent.builder.ButtonsBuilder
import consent.builder.PoweredByBuilder
import style.LogoType
import ui.LogoPosition

/**
 * Builds the consent UI configuration.
 *
 * Transforms TCF data and settings into a [UiConfig] made of the first layer,
 * the button layout and the consent sections.
 */
internal class LayerBuilder(
    private val settings: UsercentricsSettings,
    private val tcfData: TCFData,
    private val customization: CustomizationStyles,
    private val gdprAppliesOnTcf: Boolean,
    private val categories: List<UsercentricsCategory>,
    private val services: List<ConsentService>,
) {
    companion object {
        /**
         * Used when settings.m() or its c() is null.
         */
        private val defaultAlignment = LogoPosition.LEFT
    }

    /** Negated TCF settings flag; selects the save button instead of manage settings. */
    val hideTcfPurposes: Boolean = !settings.z()!!.m()

    /** Lazily resolved TCF stacks for section building */
    private val stacks by lazy { TcfMapper.buildStacks(tcfData) }

    /**
     * Arguments are evaluated in the order written, so the first layer is built before the buttons
     * and sections, and all three read the same unchanged inputs.
     */
    fun buildLayerContext(): UiConfig =

        UiConfig(
            customization = buildFirstLayerModel(),
            context = buildSecondLayer(),
            categories = buildSections(),
        )

    fun buildFirstLayerModel(): FirstLayerConfig {
        val tcf2Settings = settings.z()!!
        // logoPosition falls back to LEFT when unset; firstLayerCloseIcon is null rather than false when
        // settings.m() or its a() is null.
        return FirstLayerConfig(
            title = tcf2Settings.o(),
            shortDescription = null,
            contentDescription = buildMessage(),
            links = buildLinkLists(),
            logoPosition = settings.m()?.c() ?: defaultAlignment,
            logoURL = settings.j()?.e(),
            firstLayerCloseLink = null,
            firstLayerCloseIcon = settings.m()?.a()?.equals(LogoType.ICON),
            language = buildDisplayLabels()
        )
    }

    fun buildSecondLayer(): ButtonLayoutConfig {
        val tcf2Settings = settings.z()!!
        // Exactly one of the manage-settings and save-settings buttons is built, because the two
        // conditions test opposite values of hideTcfPurposes.
        val manageSection = if (!hideTcfPurposes) {
            ButtonConfig(
                title = tcf2Settings.x(),
                action = ButtonAction.MANAGE_SETTINGS,
                styles = customization.buttonStyles.manageSettings
            )
        } else null

        val saveSection = if (hideTcfPurposes) {
            ButtonConfig(
                title = tcf2Settings.d(),
                action = ButtonAction.SAVE_SETTINGS,
                styles = customization.buttonStyles.saveSettings
            )
        } else null

        // Deny all is shown unless l() is true, so a null from l() still shows it.
        val denyAllSection = if (settings.z()?.l() != true) {
            ButtonConfig(
                title = tcf2Settings.c(),
                action = ButtonAction.DENY_ALL,
                styles = customization.buttonStyles.denyAll
            )
        } else null

        // Accept all is always present. The other three may be null, and ButtonsBuilder receives
        // them as they are for both the portrait and landscape lists.
        val buttonsBuilder = ButtonsBuilder(
            acceptAll = ButtonConfig(
                title = tcf2Settings.b(),
                action = ButtonAction.ACCEPT_ALL,
                styles = customization.buttonStyles.acceptAll
            ),
            denyAll = denyAllSection,
            saveSettings = saveSection,
            manageSettings = manageSection
        )

        val actions = ButtonLayoutConfig(
            poweredBy = buildTcfCustomization(),
            buttons = buttonsBuilder.buildButtons(),
            buttonsLandscape = buttonsBuilder.buildLandscapeButtons()
        )

        return actions
    }

    // ==================== Section Builders ====================

    fun buildSections(): List<SectionConfig> {
        // Sections keep the fixed order purposes, special features, categories. A builder that
        // returns null leaves its slot out.
        val result = mutableListOf<SectionConfig?>()

        val purposesList = buildPurposesSection()
        result.add(purposesList)

        val specialFeatures = buildSpecialFeaturesSection()
        result.add(specialFeatures)

        val categoryList = buildCategorySection()
        result.add(categoryList)

        return result.filterNotNull()
    }

    private fun buildCategorySection(): SectionConfig? {
        val tcf2Settings = settings.z()!!
        // Categories are hidden when r() is set or when GDPR does not apply for TCF, and also when
        // the category list is empty.
        val isCategoriesHidden = tcf2Settings.r() || !gdprAppliesOnTcf
        if (isCategoriesHidden) return null

        if (categories.isEmpty()) return null

        val categoriesProps = TcfMapper.buildCategories(categories, services)

        return SectionConfig(
            title = tcf2Settings.u(),
            items = categoriesProps.map {
                // The two branches differ only in passing toggle explicitly as null; the other
                // branch leaves toggle at its default.
                if (!hideTcfPurposes) {
                    ItemConfig(
                        storage = it,
                        customization = null,
                        actions = null,
                        toggle = null
                    )
                } else {
                    ItemConfig(
                        storage = it,
                        customization = null,
                        actions = null
                    )
                }

            }
        )
    }

    fun buildPurposesSection(): SectionConfig? {
        // When tcfData.b() is empty there is no section at all, even if stacks exist.
        if (tcfData.b().isEmpty()) return null

        val tcf2Settings = settings.z()!!

        val purposeProps = TcfMapper.buildPurposes(tcfData)
        // Each purpose is wrapped with the hideTcfPurposes flag, and this one list supplies both
        // the top-level rows and the stack children.
        val list = purposeProps.map { LayerItem(it, hideTcfPurposes) }

        // Stacks without purpose ids are skipped; the rest take their child purposes from list.
        val linkList = stacks
            .filter { it.stack.purposeIds.isNotEmpty() }
            .map { buildStackItem(it, list) }
        return buildSection(tcf2Settings.w(), list, linkList)
    }

    fun buildSpecialFeaturesSection(): SectionConfig? {
        // Mirrors the purposes section, but works over tcfData.c() and each stack's
        // specialFeatureIds.
        if (tcfData.c().isEmpty()) return null
        val tcf2Settings = settings.z()!!

        val propsList = TcfMapper.buildSpecialFeatures(tcfData)

        val list = propsList.map { LayerItem(it, hideTcfPurposes) }

        // Special feature ids are passed as childIds, so buildStackItem matches them against each
        // item's purposeId field.
        val linkList = stacks
            .filter { it.stack.specialFeatureIds.isNotEmpty() }
            .map { buildStackItem(it, list, it.stack.specialFeatureIds) }

        return buildSection(tcf2Settings.s(), list, linkList)
    }

    fun buildTcfCustomization(): PoweredBy {
        // Only the settings language code feeds the powered-by block.
        val input = PoweredByInput(languageCode = settings.l())
        val poweredByBuilder = PoweredByBuilder.build(input)
        return poweredByBuilder
    }

    private fun buildSection(
        title: String, purposesOrSpecialFeatures: List<LayerItem>,
        stacks: List<LayerItem>
    ): SectionConfig {


        val items = purposesOrSpecialFeatures.plus(stacks)

        // Items flagged isActive are left out of the top level, and buildStackItem nests only
        // flagged items under their stacks. A flagged item outside every stack therefore appears
        // nowhere.
        val data = items.filterNot { it.isActive }.map {
            // Tracking data, carrying the item's trackingId, is attached only when z().n() is
            // true.
            val trackingConfig =
                if (settings.z()!!.n()) TrackingConfig(
                    cached = it.trackingId,
                ) else null
            ItemConfig(storage = it, tracking = trackingConfig)
        }

        return SectionConfig(title = title, items = data)
    }

    /**
     * Builds a LayerItem for a TCF stack.
     *
     * @param stackProps The stack properties
     * @param propsHolderList List to look up child purpose LayerItems
     * @param childIds Ids of the children to nest: the stack's purposes, or its special features
     * @return LayerItem with nested purpose items
     */
    fun buildStackItem(
        stackProps: StackProps,
        propsHolderList: List<LayerItem>,
        childIds: List<Int> = stackProps.stack.purposeIds,
    ): LayerItem {
        // Example: stack ids [1, 3] against items with purposeId 1 (active), 2 (active) and 3
        // (inactive) nests only item 1.
        val purposes = propsHolderList.filter { item ->
            item.isActive && childIds.any { it == item.purposeId }
        }.map {
            PurposeItem(
                title = it.title,
                trackingConfig = TrackingApi(it)
            )
        }
        // The stack itself becomes a LayerItem carrying the flag and the nested children.
        return LayerItem(stackProps, hideTcfPurposes, purposes)
    }

    private fun buildDisplayLabels(): LanguageList? {
        // Sorting by value gives a display order that does not depend on the order in settings.
        val languages =
            settings.t().map { Language(it) }.sortedBy { it.value }

        // No language list is built unless hasMoreThanOne holds. current comes from settings.s()
        // and is not checked against the sorted list.
        if (!languages.hasMoreThanOne()) return null
        return LanguageList(
            languageList = languages,
            current = Language(settings.s())
        )
    }

    /**
     * Builds the link rows for the first layer: privacy policy, imprint,
     * manage settings (only when [hideTcfPurposes] is set) and vendor list.
     * Empty links are dropped; three or more links are split into rows of two.
     */
    private fun buildLinkLists(): List<List<LinkItem>> {
        val tcf2Settings = settings.z()!!

        // This link stands in for the manage-settings button, which buildSecondLayer leaves out
        // when hideTcfPurposes is set.
        val manageSettingsLink = if (hideTcfPurposes) {
            LinkItem(
                title = tcf2Settings.x(),
                url = null,
                action = LinkType.MANAGE_SETTINGS,
                placement = LinkPlacement.MORE_INFORMATION_LINK
            )
        } else {
            null
        }

        val vendorListLink = LinkItem(
            title = tcf2Settings.y(),
            url = null,
            action = LinkType.VENDOR_LIST,
            placement = LinkPlacement.MORE_INFORMATION_LINK
        )

        val privacyPolicyLink = LinkItem(
            title = settings.r().U(),
            url = settings.u(),
            action = LinkType.URL,
            placement = LinkPlacement.PRIVACY_POLICY_LINK
        )

        val imprintLink = LinkItem(
            title = settings.r().D(),
            url = settings.p(),
            action = LinkType.URL,
            placement = LinkPlacement.IMPRINT_LINK
        )

        val allLinks = mutableListOf<LinkItem?>()
        allLinks.add(privacyPolicyLink)
        allLinks.add(imprintLink)
        allLinks.add(manageSettingsLink)
        allLinks.add(vendorListLink)

        // Dropping nulls removes the manage link when it is absent, and filterNot then removes
        // links whose isEmpty is true.
        val nonEmptyLinks = allLinks.filterNotNull().filterNot { it.isEmpty }

            return when {
                nonEmptyLinks.isEmpty() -> emptyList()
                // Four links give the rows [privacy, imprint] and [manage, vendor], three give [a,
                // b] and [c], and one or two stay in a single row.
                nonEmptyLinks.size >= 3 -> nonEmptyLinks.chunked(2)
                else -> listOf(nonEmptyLinks)
            }

    }

    /**
     * Builds the description message for the first layer.
     */
    private fun buildMessage(): String {
        val sb = StringBuilder()
        val tcf2Settings = settings.z()!!

        // Parts k, j and a are trimmed and skipped when null or when emptyToNull returns null. The
        // parts that remain are joined by single spaces, with no leading space.
        tcf2Settings.k()?.trim()?.emptyToNull()?.let { sb.append(it) }
        tcf2Settings.j()?.trim()?.emptyToNull()?.let {
            if (sb.isNotEmpty()) sb.append(" ")
            sb.append(it)
        }
        tcf2Settings.a()?.trim()?.emptyToNull()?.let {
            if (sb.isNotEmpty()) sb.append(" ")
            sb.append(it)
        }

        val description = tcf2Settings.h()?.trim() ?: ""
        // The description is added only when J() is true and it is not blank, after an HTML double
        // break. For example, k "A", j null, a "B" and h "C" give "A B<br><br>C".
        if (tcf2Settings.J() && !description.isBlank()) {
            if (sb.isNotEmpty()) sb.append("<br><br>")
            sb.append(description)
        }

        return sb.toString()
    }
}
