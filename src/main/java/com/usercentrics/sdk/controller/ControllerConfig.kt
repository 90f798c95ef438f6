/*
 * Bundles a controller id with the UI settings built for it.
 */
package com.usercentrics.sdk.controller

import com.usercentrics.sdk.models.common.UIVariant
import com.usercentrics.sdk.models.settings.UISettings

internal class ControllerConfig(
    internal val controllerId: String,
    uiVariant: UIVariant,
    internal val settings: UISettings
)
