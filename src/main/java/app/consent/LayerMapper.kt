package app.consent

import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization
import components.ButtonsSpec
import components.OptOutToggles
import consent.ButtonAction
import consent.ButtonConfig
import consent.ButtonLayoutConfig
import consent.CategoriesSection
import consent.ControllerLabel
import consent.CustomizationConfig
import consent.FirstLayerConfig
import consent.Language
import consent.LanguageSet
import consent.LayerSection
import consent.Link
import consent.LinkType
import consent.OptOutToggleConfig
import consent.PoweredBy
import consent.Section
import consent.SectionList
import consent.Service
import consent.ServiceItem
import consent.ServiceItemList
import consent.ServicesSection
import consent.SingleService
import consent.TextConfig
import logo.LogoPosition
import ui.CategoryPropsMapper
import ui.LinkKey
import util.hasMoreThanOne

internal class LayerMapper(
    private val settings: UsercentricsSettings,
    private val customization: CustomizationConfig,
    private val controllerId: String,
    private val categories: List<UsercentricsCategory>,
    private val services: List<Service>,
    private val optOutToggleInitialValue: Boolean,
    private val translations: LegalBasisLocalization,
) {
    fun buildLayer(): TextConfig {
        return TextConfig(
            firstLayer = buildFirstLayer(),
            secondLayer = buildCcpaLayer(),
            links = buildSections(),
        )
    }

    fun buildFirstLayer(): FirstLayerConfig {
        // Throws NullPointerException when settings.e() is null.
        val ccpa = settings.e()!!
        // The logo is never shown and the position is always LEFT.
        return FirstLayerConfig(
            hints = ccpa.n(),
            logoUrl = null,
            logoDescription = ccpa.l(),
            links = buildLinks(),
            position = defaultPosition,
            secondLayerLabel = settings.j()?.e(),
            languages = buildLanguages(),
            outerLabels = null,
            logoShowType = null,
        )
    }

    fun buildLanguages(): LanguageSet? {
        // Sorted ascending by language code, so the list order does not depend on the order of
        // settings.t().
        val currentServiceLanguages = settings.t()
            .map { Language(code = it) }
            .sortedWith(ServiceNameComparator())

        val ccpa = settings.e()!!
        // The picker is offered only when ccpa.m() is false and hasMoreThanOne holds; otherwise
        // null.
        return if (!ccpa.m() && currentServiceLanguages.hasMoreThanOne()) {
            LanguageSet(
                available = currentServiceLanguages,
                current = Language(code = settings.s()),
            )
        } else {
            null
        }
    }

    fun buildCcpaLayer(): ButtonLayoutConfig {
        // Only the OK button is built, unlike CcpaLayerMapper, which also adds manage settings.
        val ccpa = settings.e()!!
        val buttons = ButtonsSpec(
            okButton = ButtonConfig(
                label = ccpa.c(),
                action = ButtonAction.OK,
                layout = customization.buttonStyles.ok,
            ),
        )
        return ButtonLayoutConfig(
            optOutToggles = OptOutToggles.create(OptOutToggleConfig(settings.l())),
            poweredBy = if (!ccpa.j()) PoweredBy(ccpa.h()) else null,
            optOutToggleInitialValue = optOutToggleInitialValue,
            buttonsHorizontal = buttons.horizontal,
            buttonsVertical = buttons.vertical,
        )
    }

    /**
     * Categories come before services. Each section wraps exactly one SectionList, and
     * settings.w() is read once per section.
     */
    fun buildSections(): List<LayerSection> = listOf(
        LayerSection(settings.w().f(), CategoriesSection(listOf(buildCategories()))),
        LayerSection(settings.w().g(), ServicesSection(listOf(buildServices()))),
    )

    fun buildCategories(): SectionList {
        val categoryProps = CategoryPropsMapper.map(
            categories = categories,
            services = services,
        )
        // Each category gets one section listing its mapped services, each wrapped with a null
        // second argument.
        val sections = categoryProps.map {
            Section(
                data = it,
                description = null,
                item = ServiceItemList(
                    services = it.services.map { service ->
                        ServiceItem(service, null)
                    }
                ),
                labels = it.category.b(),
            )
        }
        return SectionList(header = null, sections = sections)
    }

    fun buildServices(): SectionList {
        // One section per service, in the order of the services list; an empty list gives no
        // sections but still a footer.
        val sections = services.map {
            Section(
                data = it,
                description = null,
                item = SingleService(ServiceItem(it, null)),
            )
        }
        // The footer pairs the translated header with controllerId.
        return SectionList(
            header = null,
            sections = sections,
            footer = ControllerLabel(
                header = translations.b().b(),
                name = controllerId,
            ),
        )
    }

    /**
     * Privacy policy comes before imprint, and filterNot keeps that order.
     */
    fun buildLinks(): List<List<Link>> {
        val firstRowLinks = listOf(
            Link(
                label = settings.r().U(),
                url = settings.u(),
                type = LinkType.URL,
                key = LinkKey.PRIVACY_POLICY_LINK,
            ),
            Link(
                label = settings.r().D(),
                url = settings.p(),
                type = LinkType.URL,
                key = LinkKey.IMPRINT_LINK,
            ),
        )
            .filterNot { it.isEmpty() }
        // A single row of links; dropped entirely when no link remains
        return listOf(firstRowLinks)
            .filter { it.isNotEmpty() }
    }

    /**
     * Orders by Language.code with compareValues, which treats null as less than any value.
     */
    private class ServiceNameComparator : Comparator<Language> {
        override fun compare(o1: Language, o2: Language): Int {
            return compareValues(o1.code, o2.code)
        }
    }

    companion object {
        val defaultPosition = LogoPosition.LEFT
    }
}
