/*
 * Holds a HeaderView for title rows; theming it once at creation leaves bind only to pass the
 * TitleModel into the view.
 */
package com.usercentrics.sdk.ui.cardlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.usercentrics.sdk.ui.components.HeaderView
import com.usercentrics.sdk.ui.components.sections.TitleModel
import com.usercentrics.sdk.ui.theme.ThemeData

internal class HeaderViewHolder(theme: ThemeData, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val headerView: HeaderView = itemView as HeaderView

    init {
        headerView.applyTheme(theme)
    }

    fun bind(model: TitleModel) {
        headerView.bindModel(model)
    }
}
