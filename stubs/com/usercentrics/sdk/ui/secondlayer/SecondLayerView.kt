// Stand-in for the consent SDK's second layer view, which no registry serves.
package com.usercentrics.sdk.ui.secondlayer

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.ScrollView
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.sections.Section
import com.usercentrics.sdk.ui.components.sections.SectionsView
import com.usercentrics.sdk.ui.theme.ThemeData

/** Title, sections and what a tapped link does. */
public class SecondLayerViewModel(
    public val title: String,
    public val sections: List<Section>,
    public val onLinkClick: ((String) -> Unit)? = null
)

/** The title above the scrolling sections. */
@SuppressLint("ViewConstructor")
internal class SecondLayerView(context: Context, private val theme: ThemeData) : LinearLayout(context) {
    private val title = UCTextView(context)
    private val sections = SectionsView(context)

    init {
        orientation = VERTICAL
        title.applyTheme(theme)
        addView(title)
        addView(ScrollView(context).apply { addView(sections) })
    }

    fun bind(viewModel: SecondLayerViewModel) {
        title.text = viewModel.title
        sections.setSections(theme, viewModel.sections, viewModel.onLinkClick)
    }
}
