/*
 * Holds a label, its value and a copy callback, as a ListItem.
 */
package com.usercentrics.sdk.ui.components.sections

class CopySection(
    val label: String,
    val value: String,
    val onCopyControllerId: () -> Unit
): ListItem()
