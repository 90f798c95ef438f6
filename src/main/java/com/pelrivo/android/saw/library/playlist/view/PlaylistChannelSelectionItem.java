/*
 * Builds one row of the channel selection list: the channel name on a background tinted with the
 * foreground color of the stream the Player currently holds, plus optional top and bottom border
 * strips. The owning list decides which rows get borders through the two flags. If the color
 * cannot be looked up, the failure is logged and the row keeps the background it already has.
 */
package com.pelrivo.android.saw.library.playlist.view;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;

public class PlaylistChannelSelectionItem implements IListItem {

    private static final String TAG = PlaylistChannelSelectionItem.class.getSimpleName();

    private LayoutInflater inflater;

    private String title;

    private boolean showTopBorder;

    private boolean showBottomBorder;

    public PlaylistChannelSelectionItem(LayoutInflater inflater, String title, boolean showTopBorder,
                                        boolean showBottomBorder) {
        this.inflater = inflater;
        this.title = title;
        this.showTopBorder = showTopBorder;
        this.showBottomBorder = showBottomBorder;
    }

    @Override
    public View getView(View convertView, int position) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_playlist_channel_selection, null);
        }

        // 0 means no color was found; the lookup below runs only when the resource helper, the
        // player, its data object and that object's key are all non-null.
        int color = 0;
        try {
            if (Application.getResourceHelper() != null && Player.getInstance() != null &&
                    Player.getInstance().dataObject() != null && Player.getInstance().dataObject().getKey() != null) {
                color = Application.getResourceHelper().getForegroundColor(inflater.getContext(), Player.getInstance().dataObject().getKey());
            }
        } catch (Exception e) {
            // Any exception from the color lookup is logged and swallowed, leaving color at 0.
            Log.e(TAG, e.getMessage());
        }
        // With color 0 the container background is not touched, so a recycled row keeps whatever
        // background it had before.
        if (color != 0) {
            convertView.findViewById(R.id.playlist_channel_selection_listitem_container).setBackgroundColor(color);
        }

        View viewTopBorder = convertView.findViewById(R.id.playlist_channel_selection_listitem_top_border);
        if (showTopBorder) {
            viewTopBorder.setVisibility(View.VISIBLE);
            // The border background must be a GradientDrawable in the layout or this cast fails;
            // the border takes the same color as the row, which is 0 (fully transparent) when no
            // color was found.
            GradientDrawable gradientDrawable = (GradientDrawable) viewTopBorder.getBackground();
            gradientDrawable.setColor(color);
        } else {
            // GONE rather than INVISIBLE, so a hidden border takes no space in the row.
            viewTopBorder.setVisibility(View.GONE);
        }

        View viewBottomBorder = convertView.findViewById(R.id.playlist_channel_selection_listitem_bottom_border);
        if (showBottomBorder) {
            viewBottomBorder.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = (GradientDrawable) viewBottomBorder.getBackground();
            gradientDrawable.setColor(color);
        } else {
            viewBottomBorder.setVisibility(View.GONE);
        }


        ((TextView) convertView.findViewById(R.id.playlist_channel_selection_listitem_channel)).setText(title);

        return convertView;
    }

    /**
     * gets whether the list row is enabled or not
     */
    public boolean isEnabled() {
        return true;
    }

    /**
     * gets the view type in the list
     */
    public int getViewType() {
        // Every row reports view type 0, so all channel rows share one recycled layout.
        return 0;
    }
}
