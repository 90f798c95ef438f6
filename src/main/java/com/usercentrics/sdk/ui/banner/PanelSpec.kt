package com.usercentrics.sdk.ui.banner

import android.view.Gravity
import android.view.View
import androidx.transition.Fade

/**
 * Transition settings: [gravity] is the slide edge, [level] the fade mode
 * and [margin] the visibility the views end up with.
 */
internal sealed class PanelSpec(
    val gravity: Int,
    val level: Int,
    val margin: Int,
) {
    /**
     * Slides the container in from the bottom edge and fades the wrapper in, ending visible.
     */
    object BottomPanelSpec : PanelSpec(
        gravity = Gravity.BOTTOM,
        level = Fade.IN,
        margin = View.VISIBLE
    )

    /**
     * Slides toward the bottom and fades out, ending invisible but still laid out.
     */
    object ExpandedPanelSpec : PanelSpec(
        gravity = Gravity.BOTTOM,
        level = Fade.OUT,
        margin = View.INVISIBLE
    )
}
