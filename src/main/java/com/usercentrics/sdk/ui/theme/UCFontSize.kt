/*
 * Derives four font sizes from one base size.
 */
package com.usercentrics.sdk.ui.theme

internal data class UCFontSize(
    val title: Float,
    val body: Float,
    val small: Float,
    val tiny: Float
) {

    internal companion object {
        fun create(size: Float): UCFontSize {
            val smallScaleSpSize = 2F
            val tinyScaleSpSize = 4
            // Title adds 2, small subtracts 2 and tiny subtracts 4, so a base of 14 gives 16, 14,
            // 12 and 10.
            return UCFontSize(
                title = size + smallScaleSpSize,
                body = size,
                small = size - smallScaleSpSize,
                tiny = size - tinyScaleSpSize
            )
        }
    }
}
