/*
 * Caches the icon, title and card views of one stream row so StreamAdapter can bind them without
 * repeated lookups; the title is used only in the adapter's fragment mode.
 */
package com.pelrivo.android.saw.library.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.saw.library.R;

public class StreamIconViewHolder extends RecyclerView.ViewHolder {

    public ImageView icon;
    public TextView title;
    public CardView cardView;

    StreamIconViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.stream_listitem_icon);
        title = itemView.findViewById(R.id.stream_listitem_title);
        cardView = itemView.findViewById(R.id.stream_listitem_card);
    }
}
