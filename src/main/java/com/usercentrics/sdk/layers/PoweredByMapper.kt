/*
 * Turns a powered-by link into one label, joining its label and URL label with a space, or null
 * when hidden.
 */
package com.usercentrics.sdk.layers

import com.usercentrics.sdk.models.settings.LabelSettings
import com.usercentrics.sdk.models.settings.PoweredByLink

internal object PoweredByMapper {
    internal fun mapPoweredBy(poweredBy: PoweredByLink): LabelSettings? {
        return if (poweredBy.visible) { LabelSettings("${poweredBy.label} ${poweredBy.urlLabel}") } else null
    }
}
