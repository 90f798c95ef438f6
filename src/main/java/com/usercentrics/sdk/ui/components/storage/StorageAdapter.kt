/*
 * RecyclerView adapter that shows each ServiceItem as a themed card inflated from the ucCookieCard
 * layout. Styling is applied once per view holder, in its init block. bind only sets the title and
 * content text, so recycled holders keep their theme.
 */
package com.usercentrics.sdk.ui.components.storage

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.usercentrics.sdk.models.settings.ServiceItem
import com.usercentrics.sdk.ui.components.UCTextView
import com.usercentrics.sdk.ui.Ids
import com.usercentrics.sdk.ui.Layouts
import com.usercentrics.sdk.ui.extensions.dpToPx
import com.usercentrics.sdk.ui.extensions.inflate
import com.usercentrics.sdk.ui.theme.ThemeData
import android.graphics.Color
import android.graphics.drawable.GradientDrawable

internal class StorageAdapter(
    private val theme: ThemeData,
    private val items: List<ServiceItem>
) : RecyclerView.Adapter<StorageAdapter.StorageViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: StorageViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StorageViewHolder {
        return StorageViewHolder(
            theme,
            parent.inflate(Layouts.ucCookieCard)
        )
    }

    internal class StorageViewHolder(theme: ThemeData, itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ucCookieCardTitle by lazy {
            // Each lookup runs on first access, which here is init. The !! throws if the inflated
            // layout lacks the id.
            itemView.findViewById<UCTextView>(Ids.ucCookieCardTitle)!!
        }

        private val ucCookieCardTitleDivider by lazy {
            itemView.findViewById<View>(Ids.ucCookieCardTitleDivider)!!
        }

        private val ucCardContent by lazy {
            itemView.findViewById<UCTextView>(Ids.ucCardContent)!!
        }

        init {
            ucCookieCardTitle.applyTheme(theme)
            ucCardContent.applyTheme(theme)
            // The title background changes only when the palette defines a card color. Otherwise
            // it keeps the layout's default.
            theme.colorPalette.cardBackgroundColor?.let { ucCookieCardTitle.setBackgroundColor(it) }

            val shape = GradientDrawable()
            shape.shape = GradientDrawable.RECTANGLE
            // The card body falls back to white when no card color is given. It gets a 1dp border
            // in the border color.
            shape.setColor(theme.colorPalette.cardBackgroundColor ?: Color.WHITE)
            shape.setStroke(1.dpToPx(itemView.context), theme.colorPalette.borderColor)

            itemView.background = shape

            ucCookieCardTitleDivider.setBackgroundColor(theme.colorPalette.borderColor)
        }

        fun bind(itemData: ServiceItem) {
            ucCookieCardTitle.text = itemData.title
            // Content entries appear one per line, and an empty list yields empty text.
            ucCardContent.text = itemData.content.joinToString("\n")
        }
    }
}
