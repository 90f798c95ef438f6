/*
 * Arranges up to five optional buttons into rows for the two consent layers. Each getter rebuilds
 * its rows through buildGroup on every access, so callers get fresh lists of copied buttons. The
 * first layer can have up to four rows. The second layer puts every present button into one row.
 */
package com.usercentrics.sdk.layers

import com.usercentrics.sdk.models.settings.ButtonSettings

internal class ButtonGroups(
    private val primaryButton: ButtonSettings? = null,
    private val secondaryButton: ButtonSettings? = null,
    private val tertiaryButton: ButtonSettings? = null,
    private val saveButton: ButtonSettings? = null,
    private val closeButton: ButtonSettings? = null
) {

    val firstLayerGroups: List<List<ButtonSettings>>
        get() {
            // Secondary comes before primary in the first row, and save, tertiary and close each
            // get their own row. Absent rows are dropped, so with only save and close set the
            // result is [[save], [close]].
            return listOfNotNull(
                buildGroup(secondaryButton, primaryButton),
                buildGroup(saveButton),
                buildGroup(tertiaryButton),
                buildGroup(closeButton)
            )
        }

    val secondLayerGroups: List<List<ButtonSettings>>
        get() {
            // The order is close, save, tertiary, secondary, primary. With no buttons set, this is
            // an empty list rather than a list holding one empty row.
            return listOfNotNull(
                buildGroup(closeButton, saveButton, tertiaryButton, secondaryButton, primaryButton)
            )
        }

    // Copies the given buttons, skipping missing ones; null when none are left.
    private fun buildGroup(vararg buttons: ButtonSettings?): List<ButtonSettings>? {
        val group = buttons.filterNotNull().map { settings ->
            ButtonSettings(settings.label, settings.type, settings.customization)
        }
        // Returning null instead of an empty list lets listOfNotNull in the getters drop the row
        // entirely.
        return if (group.isEmpty()) null else group
    }
}
