/*
 * Contract for a storage screen: the texts to display, a loader that reports items or failure
 * through callbacks, and a dismiss hook.
 */
package com.usercentrics.sdk.ui.components.storage

import com.usercentrics.sdk.models.settings.ServiceItem

interface StorageDataSource {
    fun loadSections(onSuccess: (List<ServiceItem>) -> Unit, onFailure: () -> Unit,)
    val title: String
    val description: String
    val linkText: String
    val error: String
    fun onDismiss()
}
