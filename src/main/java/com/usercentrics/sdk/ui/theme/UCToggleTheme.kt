/*
 * Holds the six colours for toggle switches and four fixed enabled/checked state sets. create
 * resolves every colour or returns null for the whole theme, so a partly resolved colour set never
 * comes out.
 */
package com.usercentrics.sdk.ui.theme

import android.annotation.SuppressLint
import com.usercentrics.sdk.models.settings.ColorScheme
import com.usercentrics.sdk.ui.util.ColorUtils

internal data class UCToggleTheme(
    val activeBackground: Int,
    val inactiveBackground: Int,
    val disabledBackground: Int,
    val activeIcon: Int,
    val inactiveIcon: Int,
    val disabledIcon: Int
) {

    internal companion object {

        /**
         * In Android state sets a negative attribute means the state must be absent, so this set
         * matches a toggle that is neither enabled nor checked.
         */
        private val disabledUnchecked = intArrayOf(
            -android.R.attr.state_enabled,
            -android.R.attr.state_checked
        )

        private val disabledChecked = intArrayOf(
            -android.R.attr.state_enabled,
            android.R.attr.state_checked
        )

        @SuppressLint("ResourceType")
        private val enabledChecked = intArrayOf(
            android.R.attr.state_enabled,
            android.R.attr.state_checked
        )

        private val enabledUnchecked = intArrayOf(
            android.R.attr.state_enabled,
            -android.R.attr.state_checked
        )

        /**
         * The getters return the shared arrays themselves, not copies, so callers must not modify
         * them.
         */
        fun getEnabledUnchecked(): IntArray {
            return enabledUnchecked
        }

        fun getDisabledUnchecked(): IntArray {
            return disabledUnchecked
        }

        fun getDisabledChecked(): IntArray {
            return disabledChecked
        }

        fun getEnabledChecked(): IntArray {
            return enabledChecked
        }

        fun create(
            toggleCustomizationColor: ColorScheme
        ): UCToggleTheme? {
            // A null from any deserializeColor call makes !! throw, and catching any Throwable
            // turns that, or any other failure here, into a null result.
            return try {
                UCToggleTheme(
                    activeBackground = ColorUtils.deserializeColor(toggleCustomizationColor.activeBackground)!!,
                    inactiveBackground = ColorUtils.deserializeColor(toggleCustomizationColor.inactiveBackground)!!,
                    disabledBackground = ColorUtils.deserializeColor(toggleCustomizationColor.disabledBackground)!!,
                    activeIcon = ColorUtils.deserializeColor(toggleCustomizationColor.activeIcon)!!,
                    inactiveIcon = ColorUtils.deserializeColor(toggleCustomizationColor.inactiveIcon)!!,
                    disabledIcon = ColorUtils.deserializeColor(toggleCustomizationColor.disabledIcon)!!
                )
            } catch (e: Throwable) {
                null
            }
        }
    }
}
