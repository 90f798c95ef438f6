/*
 * Loads the SDK's icon drawables by resource id from a Context and tints them with the theme's
 * primary color.
 */
package com.usercentrics.sdk.ui.components.icons

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import com.usercentrics.sdk.ui.IconResources
import com.usercentrics.sdk.ui.theme.ThemeData

object ThemeIcons {

    /**
     * Every icon getter goes through here and passes on a null from AppCompatResources unchanged.
     */
    private fun loadDrawable(context: Context, @DrawableRes icon: Int): Drawable? {
        return AppCompatResources.getDrawable(context, icon)
    }

    fun Context.getCloseIcon(): Drawable? {
        return loadDrawable(this, IconResources.CLOSE)
    }

    fun Context.getCheckIcon(): Drawable? {
        return loadDrawable(this, IconResources.CHECK)
    }

    fun Context.getArrowIcon(): Drawable? {
        return loadDrawable(this, IconResources.ARROW)
    }

    fun Context.getSettingsIcon(): Drawable? {
        return loadDrawable(this, IconResources.SETTINGS)
    }

    fun Context.getInfoIcon(): Drawable? {
        return loadDrawable(this, IconResources.INFO)
    }

    fun Context.getLinkIcon(): Drawable? {
        return loadDrawable(this, IconResources.LINK)
    }

    /**
     * SRC_IN paints each visible pixel in the primary color and keeps the icon's alpha shape; with
     * no primary color the drawable keeps its own colors and any earlier filter.
     */
    fun Drawable.applyThemeTint(theme: ThemeData) {
        theme.colorPalette.primary?.let {
            colorFilter = PorterDuffColorFilter(it, PorterDuff.Mode.SRC_IN)
        }
    }
}
