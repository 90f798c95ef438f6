/*
 * Holds a ModelView for copy-section rows. Theme and margins are set once at creation, since
 * neither depends on the item. bind only passes the CopySection into the view.
 */
package com.usercentrics.sdk.ui.cardlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.usercentrics.sdk.ui.Dimens
import com.usercentrics.sdk.ui.components.ModelView
import com.usercentrics.sdk.ui.components.sections.CopySection
import com.usercentrics.sdk.ui.extensions.ViewFactory
import com.usercentrics.sdk.ui.theme.ThemeData

internal class ModelViewHolder(theme: ThemeData, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val modelView: ModelView = itemView as ModelView

    init {
        modelView.applyTheme(theme)
        // The last-row flag is fixed to true here, unlike the card holder, which passes it per
        // position.
        ViewFactory.setMargins(
            modelView,
            itemView.resources.getDimension(Dimens.modelMarginHorizontal).toInt(),
            itemView.resources.getDimension(Dimens.modelMarginVertical).toInt(),
            true
        )
    }

    fun bind(model: CopySection) {
        modelView.bindModel(model)
    }
}
