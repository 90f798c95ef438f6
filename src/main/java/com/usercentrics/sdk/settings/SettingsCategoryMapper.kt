/*
 * Turns API settings and services into CategoryModel entries and later narrows them for display.
 * buildCategories maps each configured category, resolving its services through
 * mapCategoryServices, and always appends one synthetic category with slug "none".
 * filterCategories removes that category and any category left without services.
 */
package com.usercentrics.sdk.settings

import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.v2.settings.data.UsercentricsCategory
import com.usercentrics.sdk.v2.settings.data.UsercentricsService
import com.usercentrics.sdk.v2.settings.data.UsercentricsSettings
import com.usercentrics.sdk.v2.translation.data.LegalBasisLocalization

internal class SettingsCategoryMapper {

    fun buildCategories(
        apiSettings: UsercentricsSettings,
        apiServices: List<UsercentricsService>,
        translations: LegalBasisLocalization
    ): List<CategoryModel> {
        // catch-all "none" category, appended after the configured ones
        val noneCategory = UsercentricsCategory("none", "", "", false)
        // With isEssential false, SettingsStoreImpl.nonEssentialCategories includes this category.
        val essentialCategory = CategoryModel(
            label = noneCategory.label ?: "",
            isEssential = noneCategory.isEssential,
            description = noneCategory.description ?: "",
            services = mapCategoryServices(apiSettings, apiServices, translations, noneCategory),
            slug = "none"
        )
        // Null labels and descriptions become empty strings; null categories yield a list holding
        // only the "none" category.
        return (apiSettings.categories?.map {
            CategoryModel(
                label = it.label ?: "",
                isEssential = it.isEssential,
                description = it.description ?: "",
                services = mapCategoryServices(apiSettings, apiServices, translations, it),
                slug = it.categorySlug
            )
        } ?: emptyList())
            .toMutableList()
            .apply { add(essentialCategory) }
    }

    /**
     * Both filters must pass, e.g. [analytics (2 services), ads (0), none (3)] becomes
     * [analytics].
     */
    fun filterCategories(categories: List<CategoryModel>): List<CategoryModel> {
        return categories.filterNotNoneCategories()
            .filterNonEmptyCategories()
    }

    private fun List<CategoryModel>.filterNonEmptyCategories(): List<CategoryModel> {
        return filter { it.services.isNotEmpty() }
    }

    private fun List<CategoryModel>.filterNotNoneCategories(): List<CategoryModel> {
        return filter { it.slug != "none" }
    }
}
