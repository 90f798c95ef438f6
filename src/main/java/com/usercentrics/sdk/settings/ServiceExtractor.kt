/*
 * Flattens the services of all categories into one list, deduplicated by service name through
 * uniqueBy.
 */
package com.usercentrics.sdk.settings

import com.usercentrics.sdk.extensions.uniqueBy
import com.usercentrics.sdk.models.settings.CategoryModel
import com.usercentrics.sdk.models.settings.ServiceModel

internal class ServiceExtractor {
    fun extractServices(categories: List<CategoryModel>): List<ServiceModel> =
        categories.flatMap { it.services }
            .uniqueBy { it.name }
}
