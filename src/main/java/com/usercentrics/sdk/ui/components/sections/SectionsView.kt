/*
 * Vertical LinearLayout that renders a list of Section models as stacked cards, one child view per
 * section. setSections clears the existing children. It then hands each section to a view factory
 * chosen by the section's concrete subtype. Each returned view gets the card margin before it is
 * added.
 */
package com.usercentrics.sdk.ui.components.sections

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.usercentrics.sdk.ui.Dimens
import com.usercentrics.sdk.ui.theme.ThemeData

class SectionsView: LinearLayout {

    /**
     * Read once, when the first section is added, and truncated to whole pixels by toInt.
     */
    private val cardDefaultMargin by lazy {
        context.resources.getDimension(Dimens.cardMargin).toInt()
    }

    constructor(context: Context): this(context, null)

    constructor(context: Context, attrs: AttributeSet?): this(
        context,
        attrs,
        defStyleAttr = 0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {

        configure()
    }

    private fun addSectionView(theme: ThemeData, section: Section, onLinkClick: ((String) -> Unit)?) {
        val view = when (section) {
            is LinkSection -> LinkSectionView.create(context, this, theme, section, onLinkClick)
            is TaggedSection -> TaggedSectionView.create(context, this, theme, section)
            is ActionSection -> ActionSectionView.create(context, this, theme, section)
        }

        (view.layoutParams as LayoutParams).apply {
            // The cast above throws unless each factory's view carries LinearLayout.LayoutParams.
            // No top margin is set, so only bottom margins separate the cards.
            bottomMargin = cardDefaultMargin
            leftMargin = cardDefaultMargin
            rightMargin = cardDefaultMargin
        }

        this.addView(view)
    }

    private fun configure() {
        orientation = VERTICAL
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
    }

    fun setSections(theme: ThemeData, sections: List<Section>, onLinkClick: ((String) -> Unit)?) {
        // Clearing first makes a repeated call replace the sections rather than append to them.
        removeAllViews()
        sections.forEach {
            addSectionView(theme, it, onLinkClick)
        }
    }
}
