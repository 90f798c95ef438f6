/*
 * Contract for holding the current LegacyExtendedSettings and exposing category and service views
 * derived from it. updateServices returns updated categories, and setCategories stores them.
 */
package com.usercentrics.sdk.settings

import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.models.settings.LegacyExtendedSettings
import com.usercentrics.sdk.models.settings.ServiceModel

internal interface SettingsStore {
    val essentialCategories: List<CategoryModel>
    val nonEssentialCategories: List<CategoryModel>
    val services: List<ServiceModel>
    val settingsId: String

    fun getSettings(): LegacyExtendedSettings
    fun setSettings(settings: LegacyExtendedSettings)
    fun updateServices(updatedServices: List<ServiceModel>): List<CategoryModel>
    fun setCategories(categories: List<CategoryModel>)
}
