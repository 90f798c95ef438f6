/*
 * Turns one ButtonStyle from the settings into colour ints and a corner radius for a button; text
 * and background stay nullable, just as deserializeColor gives them, while cornerRadius is copied
 * unchanged.
 */
package com.usercentrics.sdk.ui.theme

import com.usercentrics.sdk.models.settings.ButtonStyle
import com.usercentrics.sdk.ui.util.ColorUtils

internal data class UCButtonCustomization(
    val text: Int?,
    val background: Int?,
    val cornerRadius: Int
) {

    internal companion object {

        fun create(
            customization: ButtonStyle
        ): UCButtonCustomization {
            return UCButtonCustomization(
                text = ColorUtils.deserializeColor(customization.text),
                background = ColorUtils.deserializeColor(customization.backgroundColor),
                cornerRadius = customization.cornerRadius
            )
        }

    }
}
