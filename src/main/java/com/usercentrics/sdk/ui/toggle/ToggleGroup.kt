/*
 * A Toggle that can also add and remove member toggles.
 */
package com.usercentrics.sdk.ui.toggle

interface ToggleGroup: Toggle {
    fun addToggle(toggle: Toggle)

    fun removeToggle(toggle: Toggle)
}
