// Stand-in for the consent SDK's first layer view, which no registry serves.
package com.usercentrics.sdk.ui.firstlayer

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.components.buttons.LabelAction
import com.usercentrics.sdk.ui.theme.ThemeData

/** Title, message and the banner's buttons. */
public class FirstLayerViewModel(
    public val title: String,
    public val message: String,
    public val buttons: List<LabelAction>
)

/** The banner content; cornerRadius (px) is the container's, kept for the caller. */
@SuppressLint("ViewConstructor")
internal class FirstLayerView(
    context: Context,
    theme: ThemeData,
    val cornerRadius: Float,
    viewModel: FirstLayerViewModel
) : LinearLayout(context) {
    init {
        orientation = VERTICAL
        addView(UCTextView(context).apply { applyTheme(theme); text = viewModel.title })
        addView(UCTextView(context).apply { applyTheme(theme); text = viewModel.message })
        viewModel.buttons.forEach { button ->
            addView(UCTextView(context).apply {
                applyTheme(theme)
                text = button.label
                setOnClickListener { button.callback() }
            })
        }
    }
}
