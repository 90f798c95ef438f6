/*
 * Turns TCF settings, TCF data and the caller's categories into one TcfLayoutSettings, which holds
 * the first-layer text and links, the button groups and the toggle sections. buildSettings is the
 * entry point. It calls the private builders, which read the constructor arguments and two derived
 * values. One is tcfDisabled, which switches links, buttons and toggles. The other is the lazily
 * mapped vendor list, which the purpose and feature sections share. Settings must carry a non-null
 * tcf2 block, since the code dereferences it with !! from construction onward.
 */
package com.usercentrics.sdk.ui.settings.mapper

import com.usercentrics.sdk.TcfVendor
import com.usercentrics.sdk.layers.ButtonGroups
import com.usercentrics.sdk.layers.PoweredByMapper
import com.usercentrics.sdk.extensions.isMultiple
import com.usercentrics.sdk.extensions.sanitizeHtml
import com.usercentrics.sdk.models.settings.ButtonModel
import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.models.settings.CustomizationSettings
import com.usercentrics.sdk.models.settings.FirstLayerSettings
import com.usercentrics.sdk.models.settings.LanguageSettings
import com.usercentrics.sdk.models.settings.TcfLayoutSettings
import com.usercentrics.sdk.models.settings.LinkModel
import com.usercentrics.sdk.models.settings.LinkType
import com.usercentrics.sdk.models.settings.PoweredByLink
import com.usercentrics.sdk.models.settings.SecondLayer
import com.usercentrics.sdk.models.settings.ServiceId
import com.usercentrics.sdk.models.settings.ServiceItem
import com.usercentrics.sdk.models.settings.ServiceOptions
import com.usercentrics.sdk.models.settings.ServiceSubItem
import com.usercentrics.sdk.models.settings.ToggleSettings
import com.usercentrics.sdk.models.settings.CategorySection
import com.usercentrics.sdk.models.settings.ConsentLabel
import com.usercentrics.sdk.services.tcf.interfaces.TCFData
import com.usercentrics.sdk.v2.settings.data.Alignment
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.TcfMapper
import com.usercentrics.sdk.models.settings.ButtonType

/**
 * The categories list becomes its own section only when showCategories is true,
 * tcf2.hideCategories is false and the list is not empty.
 */
class UiSettingsBuilder(
    private val settings: UsercentricsSettings,
    private val tcfData: TCFData,
    private val customization: CustomizationSettings,
    private val showCategories: Boolean,
    private val categories: List<CategoryModel>,
) {
    /**
     * True when tcf2.hideToggles is false. It is evaluated at construction, so a null tcf2 throws
     * here before any builder runs. When true, the first layer gets a manage-settings link and a
     * save button instead of a manage-settings button, and every purpose, feature and vendor item
     * is built with showToggle set.
     */
    private val tcfDisabled = !settings.tcf2!!.hideToggles
    /**
     * Mapped on first access and then reused, so buildPurposes and buildFeatures work from one
     * mapping of tcfData.
     */
    private val vendors by lazy {
        TcfMapper.mapVendors(tcfData)
    }

    /**
     * Arguments are evaluated in order: first layer, then buttons, then sections. The first layer
     * is produced by buildSecondLayer.
     */
    fun buildSettings() = TcfLayoutSettings(
        firstLayer = buildSecondLayer(),
        buttons = buildButtons(),
        sections = buildSections(),
    )

    /**
     * Banner and poweredBy are always null here. The language picker comes from
     * buildSortedServices, and the alignment falls back to defaultAlignment when the first layer
     * or its alignment is null.
     */
    private fun buildSecondLayer(): FirstLayerSettings {
        return FirstLayerSettings(
            header = settings.tcf2!!.firstLayerTitle,
            banner = null,
            message = buildMessage(),
            links = buildLinks(),
            messageAlignment = settings.firstLayer?.alignment ?: defaultAlignment,
            poweredBy = null,
            languages = buildSortedServices(),
            logo = settings.customization?.logoUrl,
        )
    }

    /**
     * Description, info and note are each trimmed, sanitized and joined by a single space, and
     * null ones are skipped. For example, a description "A", no info and a note "C" give "A C".
     * The additional description is added only when showAdditionalDescription is set and the text
     * is not blank, preceded by two <br> tags if anything came before it.
     */
    private fun buildMessage(): String {
        val messageBuilder = StringBuilder()
        settings.tcf2!!.firstLayerDescription?.trim()?.sanitizeHtml()?.let { messageBuilder.append(it) }
        settings.tcf2.firstLayerInfo?.trim()?.sanitizeHtml()?.let {
            if (messageBuilder.isNotEmpty()) messageBuilder.append(" ")
            messageBuilder.append(it)
        }
        settings.tcf2.firstLayerNote?.trim()?.sanitizeHtml()?.let {
            if (messageBuilder.isNotEmpty()) messageBuilder.append(" ")
            messageBuilder.append(it)
        }
        val firstLayerAdditionalDescription = settings.tcf2.firstLayerAdditionalDescription?.trim() ?: ""
        if (settings.tcf2.showAdditionalDescription && firstLayerAdditionalDescription.isNotBlank()) {
            if (messageBuilder.isNotEmpty()) messageBuilder.append("<br><br>")
            messageBuilder.append(firstLayerAdditionalDescription)
        }

        return messageBuilder.toString()
    }

    private fun buildLinks(): List<List<LinkModel>> {
        val manageSettingsLink = if (tcfDisabled) LinkModel(
            label = settings.tcf2!!.manageSettingsLabel,
            url = null,
            type = LinkType.MANAGE_SETTINGS
        ) else null
        val vendorListLink = LinkModel(settings.tcf2!!.vendorListLinkLabel, null, LinkType.VENDOR_LIST)
        val privacyLink = LinkModel(settings.labels.privacyPolicyLinkText, settings.privacyPolicyUrl, LinkType.URL)
        val cookiePolicy = LinkModel(settings.labels.cookiePolicyLinkText, settings.cookiePolicyUrl, LinkType.URL)
        // Links keep the order privacy policy, cookie policy, manage settings, vendor list, and
        // any link whose isEmpty holds is dropped.
        val links = listOfNotNull(privacyLink, cookiePolicy, manageSettingsLink, vendorListLink).filterNot {
            it.isEmpty
        }

        // Three or more links are laid out in rows of two
        return when {
            links.isEmpty() -> listOf()
            // Four links give [[privacy, cookie], [manage, vendor]], and three give two rows with
            // a single link in the last row. One or two links stay in one row.
            links.count() >= 3 -> links.chunked(2)
            else -> listOf(links)
        }
    }

    /**
     * Each available language code is wrapped as a ServiceId and sorted by id. The picker is
     * returned only when isMultiple holds for that list, with settings.language as the default,
     * and null is returned otherwise.
     */
    private fun buildSortedServices(): LanguageSettings? {
        val serviceLanguages = settings.languagesAvailable.map { ServiceId(it) }
            .sortedWith(ServiceNameComparator())

        return if (serviceLanguages.isMultiple()) {
            LanguageSettings(services = serviceLanguages, default = ServiceId(settings.language))
        } else {
            null
        }
    }

    private class ServiceNameComparator : Comparator<ServiceId> {
        /**
         * Orders by id through compareValues, that is, by the natural ordering of the id.
         */
        override fun compare(o1: ServiceId, o2: ServiceId) = compareValues(o1.id, o2.id)
    }

    private fun buildCategories(): CategorySection? {
        // Returns null when tcf2.hideCategories is set or showCategories is false; an empty
        // categories list also yields null below.
        if (settings.tcf2!!.hideCategories || !showCategories) return null

        return if (categories.any()) {
            categories
        } else {
            null
        }?.let { list ->
            CategorySection(
                sectionTitle = settings.tcf2.categoriesSectionTitle,
                toggles = list.map {
                    // The four-argument ToggleSettings is used when tcfDisabled is false, and the
                    // three-argument one when it is true.
                    if (!tcfDisabled) ToggleSettings(it, null, null, null) else ToggleSettings(it, null, null)
                }
            )
        }
    }

    /**
     * Sections come in the fixed order purposes, features, categories. Any builder that returns
     * null is skipped, so the list can be empty.
     */
    private fun buildSections(): List<CategorySection> {
        val sections = mutableListOf<CategorySection>()
        buildPurposes()?.let { sections.add(it) }
        buildFeatures()?.let { sections.add(it) }
        buildCategories()?.let { sections.add(it) }
        return sections
    }

    private fun buildFeatures(): CategorySection? {
        if (tcfData.features.isEmpty()) return null

        val features = TcfMapper.mapFeatures(tcfData).map { ServiceItem(tcf = it, showToggle = tcfDisabled) }
        // Only vendors with at least one feature id get an item. Its sub-items are the vendor-only
        // features whose id is in that vendor's list.
        val vendorFeatures = vendors
            .filter { it.details.featureIds.isNotEmpty() }
            .map { buildVendorItem(it, it.details.featureIds, features) }
        return buildCategorySection(
            name = settings.tcf2!!.featuresSectionTitle,
            supportable = features,
            consentable = vendorFeatures
        )
    }

    /**
     * Mirrors buildFeatures, using purposes and purposeIds, and returns null when tcfData has no
     * purposes.
     */
    private fun buildPurposes(): CategorySection? {
        if (tcfData.purposes.isEmpty()) return null

        val purposes = TcfMapper.mapPurposes(tcfData).map { ServiceItem(tcf = it, showToggle = tcfDisabled) }
        val vendorPurposes = vendors
            .filter { it.details.purposeIds.isNotEmpty() }
            .map { buildVendorItem(it, it.details.purposeIds, purposes) }
        return buildCategorySection(
            name = settings.tcf2!!.purposesSectionTitle,
            supportable = purposes,
            consentable = vendorPurposes
        )
    }

    /**
     * Supportable items come before consentable ones. Any item flagged isVendorOnly is dropped, so
     * vendor-only purposes and features appear only as sub-items built by filterServiceItems.
     * Consent labels are attached only when showConsentLabels is set.
     */
    private fun buildCategorySection(
        name: String,
        supportable: List<ServiceItem>,
        consentable: List<ServiceItem>
    ) = CategorySection(
        sectionTitle = name,
        toggles = (supportable + consentable)
            .filter { !it.isVendorOnly }
            .map {
                ToggleSettings(
                    service = it,
                    consentLabel = if (settings.tcf2!!.showConsentLabels) ConsentLabel(it.consentInfo) else null
                )
            }
    )

    private fun buildVendorItem(tcf: TcfVendor, ids: List<Int>, services: List<ServiceItem>) = ServiceItem(
        tcf = tcf,
        showToggle = tcfDisabled,
        subServices = filterServiceItems(ids, services)
    )

    /**
     * Keeps the items that are both vendor-only and listed in ids, in the order of items. For ids
     * [1, 3] and items 1 (vendor-only), 2 (vendor-only) and 3 (not vendor-only), only item 1
     * remains.
     */
    private fun filterServiceItems(ids: List<Int>, items: List<ServiceItem>): List<ServiceSubItem> {
        return items
            .filter { it.isVendorOnly && ids.contains(it.id) }
            .map { ServiceSubItem(title = it.title, options = ServiceOptions(item = it)) }
    }

    /**
     * Exactly one of the manage-settings and save buttons exists: save when tcfDisabled is true,
     * manage settings otherwise. Deny all is left out only when hideDenyAll is true, and accept
     * all is always built. ButtonGroups turns these into the first- and second-layer groups.
     */
    private fun buildButtons(): SecondLayer {
        val manageSettingsButton =
            if (tcfDisabled)
                null
            else
                ButtonModel(settings.tcf2!!.manageSettingsLabel, ButtonType.MANAGE_SETTINGS, customization.buttons.manageSettings)
        val saveButton =
            if(tcfDisabled)
                ButtonModel(settings.tcf2!!.saveButtonLabel, ButtonType.SAVE_SETTINGS, customization.buttons.save)
            else
                null
        val denyAllButton =
            if (settings.tcf2?.hideDenyAll == true)
                null
            else
                ButtonModel(settings.tcf2!!.denyAllButtonLabel, ButtonType.DENY_ALL, customization.buttons.denyAll)
        val acceptAllButton = ButtonModel(
            label = settings.tcf2.acceptAllButtonLabel,
            type = ButtonType.ACCEPT_ALL,
            customization = customization.buttons.acceptAll
        )

        val groups = ButtonGroups(
            primaryButton = acceptAllButton,
            secondaryButton = denyAllButton,
            saveButton = saveButton,
            tertiaryButton = manageSettingsButton
        )

        return SecondLayer(
            uiLabels = buildUiLabels(),
            firstLayerGroups = groups.firstLayerGroups,
            secondLayerGroups = groups.secondLayerGroups
        )
    }

    /**
     * Visibility comes from enablePoweredBy and is converted through PoweredByMapper.mapPoweredBy.
     */
    private fun buildUiLabels() = PoweredByLink(
        visible = settings.enablePoweredBy
    ).let { poweredBy -> PoweredByMapper.mapPoweredBy(poweredBy)
    }

    companion object {
        /**
         * Used by buildSecondLayer when no first-layer alignment is configured.
         */
        private val defaultAlignment = Alignment.LEFT
    }
}
