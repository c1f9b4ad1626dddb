/*
 * Builds the TextConfig for a layer from settings, categories, services and legal-basis
 * translations. buildLayer gathers the header from buildFirstLayer, which itself calls buildLinks
 * and buildLanguages, the single-button layout from buildCcpaLayer, and two sections from
 * buildSections. The first section lists categories with their services, and the second lists
 * every service on its own, with controller info pointing at controllerId. The builders only read
 * constructor values, so call order does not matter and each call yields fresh objects.
 */
package app.consent

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import app.consent.ui.LinkPlacement
import app.consent.ui.TcfMapper
import app.util.hasMoreThanOne
import components.ButtonsSpec
import components.OptOutToggles
import consent.ButtonAction
import consent.ButtonConfig
import consent.ButtonLayoutConfig
import consent.CategoryList
import consent.ConsentService
import consent.ControllerInfo
import consent.CustomizationStyles
import consent.DetailsWrapper
import consent.FirstLayerConfig
import consent.Language
import consent.LanguageList
import consent.LinkItem
import consent.LinkType
import consent.ListSection
import consent.OptOutToggleConfig
import consent.PoweredBy
import consent.SectionItem
import consent.ServiceDetails
import consent.SettingsBlock
import consent.SettingsSection
import consent.TextConfig
import consent.VendorList
import ui.LogoPosition

internal class LayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationStyles,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<ConsentService>,
    private val optOutToggleInitialValue: Boolean,
    private val translations: LegalBasisLocalization,
) {
    fun buildLayer(): TextConfig {
        return TextConfig(
            layout = buildFirstLayer(),
            options = buildCcpaLayer(),
            sections = buildSections(),
        )
    }

    fun buildFirstLayer(): FirstLayerConfig {
        // The !! throws NullPointerException when settings.e() is null; buildLanguages and
        // buildCcpaLayer require the same.
        val ccpa = settings.e()!!
        // No short description is shown and the position is always LEFT.
        return FirstLayerConfig(
            title = ccpa.n(),
            shortDescription = null,
            contentDescription = ccpa.l(),
            links = buildLinks(),
            logoPosition = defaultPosition,
            logoURL = settings.j()?.e(),
            language = buildLanguages(),
            firstLayerCloseLink = null,
            firstLayerCloseIcon = null,
        )
    }

    fun buildLanguages(): LanguageList? {
        // Languages from settings.t() are wrapped and sorted by value, so the shown order does not
        // depend on the settings order.
        val currentServiceLanguages = settings.t()
            .map { Language(value = it) }
            .sortedWith(ServiceNameComparator())

        val ccpa = settings.e()!!
        // A list is returned only when ccpa.m() is false and the sorted list passes
        // hasMoreThanOne(); otherwise null means no language choice. The current entry wraps
        // settings.s() as is, without checking that it appears in the list.
        return if (!ccpa.m() && currentServiceLanguages.hasMoreThanOne()) {
            LanguageList(
                languageList = currentServiceLanguages,
                current = Language(value = settings.s()),
            )
        } else {
            null
        }
    }

    fun buildCcpaLayer(): ButtonLayoutConfig {
        val ccpa = settings.e()!!
        // Only the ok button is given here, whereas CcpaLayerMapper also adds a manage-settings
        // button.
        val buttons = ButtonsSpec(
            okButton = ButtonConfig(
                title = ccpa.c(),
                action = ButtonAction.SAVE_SETTINGS,
                styles = customization.buttonStyles.saveSettings,
            ),
        )
        return ButtonLayoutConfig(
            optOutToggle = OptOutToggles.create(OptOutToggleConfig(settings.l())),
            poweredBy = if (!ccpa.j()) PoweredBy(ccpa.h()) else null,
            optOutToggleInitialValue = optOutToggleInitialValue,
            buttons = buttons.vertical,
            buttonsLandscape = buttons.horizontal,
        )
    }

    /**
     * Categories come before services. Each section wraps exactly one SettingsBlock, and
     * settings.w() is read once per section.
     */
    fun buildSections(): List<SettingsSection> = listOf(
        SettingsSection(settings.w().f(), ListSection(listOf(buildCategories()))),
        SettingsSection(settings.w().g(), VendorList(listOf(buildServices()))),
    )

    fun buildCategories(): SettingsBlock {
        // TcfMapper pairs the categories with the services; each resulting prop supplies a
        // category and its services.
        val categoryProps = TcfMapper.buildCategories(
            categories = categories,
            services = services,
        )
        // One item per category prop, in the order TcfMapper returns them, with the category's b()
        // as the description.
        val sections = categoryProps.map {
            SectionItem(
                props = it,
                content = CategoryList(
                    services = it.services.map { service ->
                        ServiceDetails(service, null)
                    }
                ),
                description = it.category.b(),
            )
        }
        return SettingsBlock(title = null, items = sections)
    }

    fun buildServices(): SettingsBlock {
        // One item per service in input order, with no toggle; an empty services list still gives
        // a block carrying the controller info.
        val sections = services.map {
            SectionItem(
                service = it,
                toggle = null,
                content = DetailsWrapper(ServiceDetails(it, null)),
            )
        }
        // Controller info text comes from translations.b().b() and links to controllerId.
        return SettingsBlock(
            title = null,
            items = sections,
            controllerInfo = ControllerInfo(
                text = translations.b().b(),
                linkTo = controllerId,
            ),
        )
    }

    fun buildLinks(): List<List<LinkItem>> {
        // The privacy policy link (settings.r().U(), settings.u()) comes before the imprint link
        // (settings.r().D(), settings.p()), and filterNot drops any whose isEmpty is true; for
        // example, an empty imprint link gives [[privacy policy]].
        val firstRowLinks = listOf(
            LinkItem(
                title = settings.r().U(),
                url = settings.u(),
                action = LinkType.URL,
                placement = LinkPlacement.PRIVACY_POLICY_LINK,
            ),
            LinkItem(
                title = settings.r().D(),
                url = settings.p(),
                action = LinkType.URL,
                placement = LinkPlacement.IMPRINT_LINK,
            ),
        )
            .filterNot { it.isEmpty }
        // A single row of links; dropped entirely when no link remains
        return listOf(firstRowLinks)
            .filter { it.isNotEmpty() }
    }

    /**
     * Orders by Language.value with compareValues, which treats null as less than any value.
     */
    private class ServiceNameComparator : Comparator<Language> {
        override fun compare(o1: Language, o2: Language): Int {
            // Because sortedWith is stable, languages with equal values keep their relative order
            // from settings.t().
            return compareValues(o1.value, o2.value)
        }
    }

    companion object {
        /**
         * LEFT is the fixed logo position that buildFirstLayer uses here.
         */
        val defaultPosition = LogoPosition.LEFT
    }
}
