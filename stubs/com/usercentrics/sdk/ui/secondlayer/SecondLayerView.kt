// Stand-in for the consent SDK's second layer view, which no registry serves.
package com.usercentrics.sdk.ui.secondlayer

import android.annotation.SuppressLint
import android.content.Context
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.appcompat.widget.SwitchCompat
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.sections.Section
import com.usercentrics.sdk.ui.components.sections.SectionsView
import com.usercentrics.sdk.ui.theme.ThemeData
import com.usercentrics.sdk.ui.toggle.Toggle
import com.usercentrics.sdk.ui.toggle.ToggleGroup

/** A service row: its name and the group its switch joins; a row that is not enabled can't be switched. */
public class SecondLayerToggle(public val label: String, public val enabled: Boolean, public val group: ToggleGroup)

/** Title, service toggles, sections and what a tapped link does. */
public class SecondLayerViewModel(
    public val title: String,
    public val sections: List<Section>,
    public val onLinkClick: ((String) -> Unit)? = null,
    public val toggles: List<SecondLayerToggle> = emptyList()
)

/** The title above the scrolling service toggles and sections. */
@SuppressLint("ViewConstructor")
internal class SecondLayerView(context: Context, private val theme: ThemeData) : LinearLayout(context) {
    private val title = UCTextView(context)
    private val toggles = LinearLayout(context).apply { orientation = VERTICAL }
    private val sections = SectionsView(context)

    init {
        orientation = VERTICAL
        title.applyTheme(theme)
        addView(title)
        addView(ScrollView(context).apply {
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                addView(toggles)
                addView(sections)
            })
        })
    }

    fun bind(viewModel: SecondLayerViewModel) {
        title.text = viewModel.title
        toggles.removeAllViews()
        viewModel.toggles.forEach { row ->
            val switch = SwitchCompat(context).apply { showText = false; isEnabled = row.enabled }
            toggles.addView(LinearLayout(context).apply {
                orientation = HORIZONTAL
                addView(UCTextView(context).apply { applyTheme(theme); text = row.label }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                addView(switch)
            })
            row.group.addToggle(SwitchToggle(switch))
        }
        sections.setSections(theme, viewModel.sections, viewModel.onLinkClick)
    }

    /** A switch as a member of a toggle group. */
    private class SwitchToggle(private val switch: CompoundButton) : Toggle {
        override var currentState: Boolean
            get() = switch.isChecked
            set(value) {
                switch.isChecked = value
            }

        override fun setListener(listener: ((Boolean) -> Unit)?) {
            switch.setOnCheckedChangeListener(listener?.let { l -> CompoundButton.OnCheckedChangeListener { _, checked -> l(checked) } })
        }

        override fun dispose() = setListener(null)
    }
}
