/*
 * Builds the styling for the five buttons from one UiSettings by running each of its button styles
 * through UCButtonCustomization.create.
 */
package com.usercentrics.sdk.ui.theme

import com.usercentrics.sdk.models.settings.UiSettings

internal data class UCButtonTheme(
    val acceptAll: UCButtonCustomization,
    val denyAll: UCButtonCustomization,
    val manage: UCButtonCustomization,
    val save: UCButtonCustomization,
    val ok: UCButtonCustomization
) {

    internal companion object {

        fun create(
            customization: UiSettings
        ): UCButtonTheme {
            // Each field reads its own style from the settings, so a new button kind needs a field
            // here and a matching line below.
            return UCButtonTheme(
                acceptAll = UCButtonCustomization.create(customization.acceptAllButton),
                denyAll = UCButtonCustomization.create(customization.denyAllButton),
                manage = UCButtonCustomization.create(customization.manageButton),
                save = UCButtonCustomization.create(customization.saveButton),
                ok = UCButtonCustomization.create(customization.okButton)
            )
        }

    }
}
