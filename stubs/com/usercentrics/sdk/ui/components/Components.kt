// Stand-in for the consent SDK's basic views (text view, header and copy rows) and link options, which no registry
// serves.
package com.usercentrics.sdk.ui.components

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.usercentrics.sdk.ui.components.sections.CopySection
import com.usercentrics.sdk.ui.components.sections.TitleModel
import com.usercentrics.sdk.ui.theme.ThemeData

/** Where a link section leads. */
public data class LinkOptions(val url: String)

public class UCTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    public fun applyTheme(theme: ThemeData) {
        theme.colorPalette.text?.let { setTextColor(it) }
        theme.colorPalette.primary?.let { setLinkTextColor(it) }
    }
}

/** A section title row. */
public class HeaderView(context: Context) : LinearLayout(context) {
    private val title = UCTextView(context)

    init {
        orientation = VERTICAL
        addView(title)
    }

    public fun applyTheme(theme: ThemeData) {
        title.applyTheme(theme)
    }

    public fun bindModel(model: TitleModel) {
        title.text = model.title
    }
}

/** A label and value row; tapping it runs the copy action. */
public class ModelView(context: Context) : LinearLayout(context) {
    private val label = UCTextView(context)
    private val value = UCTextView(context)

    init {
        orientation = VERTICAL
        addView(label)
        addView(value)
    }

    public fun applyTheme(theme: ThemeData) {
        label.applyTheme(theme)
        value.applyTheme(theme)
    }

    public fun bindModel(model: CopySection) {
        label.text = model.label
        value.text = model.value
        setOnClickListener { model.onCopyControllerId() }
    }
}
