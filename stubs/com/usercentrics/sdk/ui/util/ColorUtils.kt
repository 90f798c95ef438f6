// Stand-in for the consent SDK's colour parsing helpers, which no registry serves.
package com.usercentrics.sdk.ui.util

import android.graphics.Color
import kotlin.math.roundToInt

public object ColorUtils {
    /** "#RRGGBB" or "#AARRGGBB" as a colour int; null when absent or unreadable. */
    public fun deserializeColor(color: String?): Int? {
        if (color.isNullOrBlank()) return null
        return try {
            Color.parseColor(color.trim())
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /** "#RRGGBB" with the opacity (0..1) as "#AARRGGBB"; null without a colour, unchanged without an opacity. */
    public fun applyAlpha(color: String?, colorAlpha: Double?): String? {
        if (color.isNullOrBlank()) return null
        val opacity = colorAlpha ?: return color
        val rgb = color.trim().removePrefix("#").takeLast(6)
        val alpha = (opacity.coerceIn(0.0, 1.0) * 255).roundToInt()
        return "#%02X%s".format(alpha, rgb)
    }
}
