/*
 * Wraps a CardView row: the theme is applied once when the holder is built. Each bind pushes the
 * card's data, expansion state and callbacks into the view, then sets margins from the card
 * dimensions. Margins are set on every bind because a recycled holder can move between the last
 * row and any other row.
 */
package com.usercentrics.sdk.ui.cardlist

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.usercentrics.sdk.ui.Dimens
import com.usercentrics.sdk.ui.components.sections.CardModel
import com.usercentrics.sdk.ui.components.sections.CardView
import com.usercentrics.sdk.ui.extensions.ViewFactory
import com.usercentrics.sdk.ui.theme.ThemeData

internal class CardViewHolder(private val theme: ThemeData, itemView: View) : RecyclerView.ViewHolder(itemView) {

    private val cardView: CardView = itemView as CardView

    init {
        cardView.applyTheme(theme)
    }

    fun bind(
        cardModel: CardModel,
        onCardSelected: ((String) -> Unit)?,
        isExpanded: Boolean,
        isLast: Boolean,
        onExpandedChanged: (Boolean) -> Unit
    ) {
        cardView.bindCard(theme, cardModel, isExpanded, onExpandedChanged, onCardSelected)

        ViewFactory.setMargins(
            cardView,
            itemView.resources.getDimension(Dimens.cardMarginHorizontal).toInt(),
            itemView.resources.getDimension(Dimens.cardMarginVertical).toInt(),
            isLast
        )
    }
}
