// Stand-in for the consent SDK's colour helpers (hex validation, shades), which no registry serves.
package com.usercentrics.sdk.ui.color

/** A colour and a lighter shade of it, both "#RRGGBB". */
public data class ShadedColor(val base: String, val shade: String)

public interface ShadedColorFactory {
    public fun createShadedColor(color: String): ShadedColor

    /** Mixes the colour with white by the factor (0 keeps it, 1 gives white). */
    public fun applyShade(color: String, factor: Double): String
}

/** The SDK's colour source; the same factory under the name MainApplication uses. */
public typealias ColorsRepository = ShadedColorFactory

public class ColorsStorage : ShadedColorFactory {
    override fun createShadedColor(color: String): ShadedColor = ShadedColor(color, applyShade(color, SHADE_FACTOR))

    override fun applyShade(color: String, factor: Double): String {
        val rgb = color.removePrefix("#").takeLast(6).toIntOrNull(16) ?: return color
        val mix = { channel: Int -> (channel + (255 - channel) * factor.coerceIn(0.0, 1.0)).toInt() }
        val r = mix(rgb shr 16 and 0xFF)
        val g = mix(rgb shr 8 and 0xFF)
        val b = mix(rgb and 0xFF)
        return "#%02X%02X%02X".format(r, g, b)
    }

    private companion object {
        const val SHADE_FACTOR = 0.8
    }
}

public object ColorValidator {
    private val hex = Regex("^#([0-9A-Fa-f]{3}|[0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})$")

    public fun isValidHex(value: String): Boolean = hex.matches(value)
}
