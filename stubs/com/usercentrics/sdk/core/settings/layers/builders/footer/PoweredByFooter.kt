// Stand-in for the consent SDK's footer mapping, which no registry serves.
package com.usercentrics.sdk.core.settings.layers.builders.footer

import com.usercentrics.sdk.layers.PoweredByMapper
import com.usercentrics.sdk.models.settings.PoweredBy
import com.usercentrics.sdk.models.settings.PoweredByLink

/** The footer's "powered by" line, as the layer builders' PoweredByMapper words it. */
internal fun PoweredByLink.mapPoweredBy(): PoweredBy = PoweredBy(PoweredByMapper.mapPoweredBy(this))
