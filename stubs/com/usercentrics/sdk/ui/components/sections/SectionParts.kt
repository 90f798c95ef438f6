// Stand-in for the consent SDK's list items, action section and section views, which no registry serves.
package com.usercentrics.sdk.ui.components.sections

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.buttons.LabelAction
import com.usercentrics.sdk.ui.theme.ThemeData

/** An entry of the card list: a copy row (CopySection), a card or a title. */
public sealed class ListItem

public class TitleModel(public val title: String) : ListItem()

public class CardModel(public val id: String, public val title: String, public val content: String? = null) : ListItem()

/** A row of buttons. */
public class ActionSection(public val actions: List<LabelAction>) : Section()

/** A card whose title expands it to show its content. */
public class CardView(context: Context) : LinearLayout(context) {
    private val title = UCTextView(context)
    private val content = UCTextView(context)

    init {
        orientation = VERTICAL
        addView(title)
        addView(content)
    }

    public fun applyTheme(theme: ThemeData) {
        title.applyTheme(theme)
        content.applyTheme(theme)
        background = GradientDrawable().apply {
            theme.colorPalette.cardBackgroundColor?.let { setColor(it) }
            setStroke(1, theme.colorPalette.borderColor)
        }
    }

    public fun bindCard(
        theme: ThemeData,
        model: CardModel,
        isExpanded: Boolean,
        onExpandedChanged: (Boolean) -> Unit,
        onCardSelected: ((String) -> Unit)?
    ) {
        applyTheme(theme)
        title.text = model.title
        content.text = model.content ?: ""
        content.visibility = if (isExpanded && model.content != null) View.VISIBLE else View.GONE
        title.setOnClickListener { onExpandedChanged(!isExpanded) }
        content.setOnClickListener(onCardSelected?.let { select -> View.OnClickListener { select(model.id) } })
    }
}

private fun sectionLayout(context: Context): LinearLayout = LinearLayout(context).apply {
    orientation = LinearLayout.VERTICAL
    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
}

private fun themedText(context: Context, theme: ThemeData, text: CharSequence): UCTextView =
    UCTextView(context).apply {
        applyTheme(theme)
        this.text = text
    }

public object LinkSectionView {
    /** The link's name; tapping it passes the link id on. */
    public fun create(context: Context, parent: ViewGroup, theme: ThemeData, section: LinkSection, onLinkClick: ((String) -> Unit)?): View =
        sectionLayout(context).apply {
            addView(themedText(context, theme, section.name).apply {
                onLinkClick?.let { click -> setOnClickListener { click(section.id) } }
            })
        }
}

public object TaggedSectionView {
    /** Name, tags on one line and the info action. */
    public fun create(context: Context, parent: ViewGroup, theme: ThemeData, section: TaggedSection): View =
        sectionLayout(context).apply {
            section.name?.let { addView(themedText(context, theme, it)) }
            if (section.tags.isNotEmpty()) addView(themedText(context, theme, section.tags.joinToString(" · ")))
            section.info?.let { info ->
                addView(themedText(context, theme, info.label).apply { setOnClickListener { info.callback() } })
            }
        }
}

public object ActionSectionView {
    public fun create(context: Context, parent: ViewGroup, theme: ThemeData, section: ActionSection): View =
        sectionLayout(context).apply {
            section.actions.forEach { action ->
                addView(themedText(context, theme, action.label).apply { setOnClickListener { action.callback() } })
            }
        }
}
