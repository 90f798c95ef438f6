/*
 * Feeds a RecyclerView a mixed list of copy sections, titles and cards. Each item's class picks a
 * view type, and each view type picks a themed holder. Expansion is kept here as a set of adapter
 * positions: cards read it when bound and report toggles back through a callback. Expanding a card
 * also sends its on-screen vertical offset to onCenterCardBy.
 */
package com.usercentrics.sdk.ui.cardlist

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.usercentrics.sdk.ui.components.HeaderView
import com.usercentrics.sdk.ui.components.ModelView
import com.usercentrics.sdk.ui.components.sections.CardModel
import com.usercentrics.sdk.ui.components.sections.CardView
import com.usercentrics.sdk.ui.components.sections.CopySection
import com.usercentrics.sdk.ui.components.sections.ListItem
import com.usercentrics.sdk.ui.components.sections.TitleModel
import com.usercentrics.sdk.ui.extensions.updateSet
import com.usercentrics.sdk.ui.theme.ThemeData

internal class CardListAdapter(
    private val theme: ThemeData,
    private val onCardSelected: ((String) -> Unit)?,
    private val onCenterCardBy: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        // View types used by getItemViewType / onCreateViewHolder
        private const val VIEW_TYPE_MODEL = 841
        private const val VIEW_TYPE_HEADER = 842
        private const val VIEW_TYPE_CARD = 843
    }

    private var items = listOf<ListItem>()
    private val expandedPositions: MutableSet<Int> = mutableSetOf()

    override fun getItemViewType(position: Int): Int {
        // This `when` has no else branch, so it must cover every ListItem subtype; adding a
        // subtype means adding a view type here.
        return when (items[position]) {
            is CopySection -> VIEW_TYPE_MODEL
            is CardModel -> VIEW_TYPE_CARD
            is TitleModel -> VIEW_TYPE_HEADER
        }
    }

    override fun getItemCount(): Int = items.size

    fun indexOfCard(cardId: String): Int {
        // Returns -1 when no card has this id; non-card items never match because the safe cast
        // yields null.
        return items.indexOfFirst { (it as? CardModel)?.id == cardId }
    }

    fun clearExpanded(notify: Boolean) {
        // Copied before clearing so the old positions can still be redrawn; with notify false they
        // keep their expanded look until rebound.
        val oldExpandedPositions = expandedPositions.toList()
        expandedPositions.clear()

        if (notify) {
            oldExpandedPositions.forEach { notifyItemChanged(it) }
        }
    }

    fun setItems(value: List<ListItem>) {
        items = value
        // Full refresh; expandedPositions is left untouched, so stored positions now index the new
        // list.
        notifyDataSetChanged()
    }

    fun setExpanded(position: Int, notify: Boolean) {
        // Redraws only when updateSet's result reports a change and notify is true.
        val changed = expandedPositions.updateSet(position, true)

        if (changed && notify) {
            notifyItemChanged(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The casts rely on onCreateViewHolder having built this holder from getItemViewType for
        // the same position.
        when (holder) {
            is HeaderViewHolder -> holder.bind(item as TitleModel)
            is CardViewHolder -> holder.bind(
                item as CardModel,
                onCardSelected,
                expandedPositions.contains(position),
                isLastPosition(position)
            ) { isExpanded ->

                expandedPositions.updateSet(position, isExpanded)

                if (isExpanded) {
                    // getLocationOnScreen fills [x, y]; only y is passed on, e.g. 640 for a card
                    // whose top is 640 px below the screen top.
                    val locations = intArrayOf(0, 0)
                    holder.itemView.getLocationOnScreen(locations)
                    onCenterCardBy(locations[1])
                }

                notifyItemChanged(position)
            }
            is ModelViewHolder -> holder.bind(item as CopySection)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_MODEL -> {
                val view = ModelView(parent.context)
                ModelViewHolder(theme, view)
            }
            VIEW_TYPE_HEADER -> {
                val view = HeaderView(parent.context)
                HeaderViewHolder(theme, view)
            }
            VIEW_TYPE_CARD -> {
                val view = CardView(parent.context)
                CardViewHolder(theme, view)
            }
            else -> throw RuntimeException("not implemented")
        }
    }

    /**
     * With 5 items only position 4 counts as last.
     */
    private fun isLastPosition(position: Int): Boolean =  position == itemCount - 1
}
