/*
 * Picks the regular typeface, the bold typeface and the set of sizes for text in the UI, from the
 * font settings and an optional CustomFont.
 */
package com.usercentrics.sdk.ui.theme

import android.graphics.Typeface
import com.usercentrics.sdk.CustomFont
import com.usercentrics.sdk.models.settings.FontSettings

internal data class UCFontTheme(
    val font: Typeface,
    val fontBold: Typeface,
    val sizes: UCFontSize
) {
    internal companion object {

        fun create(
            font: FontSettings,
            sdk: CustomFont?
        ): UCFontTheme {

            val defaultFont = if (sdk != null) {
                // With a CustomFont, its regular typeface is used.
                sdk.regularFont
            } else {
                Typeface.DEFAULT
            }

            // The bold typeface is always the platform default bold, even when a CustomFont
            // supplies the regular one.
            val defaultFontBold = Typeface.DEFAULT_BOLD

            val fontSizes = UCFontSize.create(font.fontSize.toFloat())
            return UCFontTheme(
                font = defaultFont,
                fontBold = defaultFontBold,
                sizes = fontSizes
            )
        }
    }
}
