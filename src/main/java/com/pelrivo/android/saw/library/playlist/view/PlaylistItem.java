/*
 * One list row for a playlist song: it shows the title, artist and start time of a
 * PlaylistDataObject and tints the row and its optional borders with a foreground colour. That
 * colour comes from whatever the player currently holds. getView reuses a passed-in view when it
 * carries a tag; otherwise it inflates the song layout and caches its three text views in a
 * PlaylistViewHolder stored as that tag. The two border flags fixed at construction decide which
 * borders are shown.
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
import com.pelrivo.android.saw.library.playlist.data.PlaylistDataObject;

public class PlaylistItem implements IListItem {
    private static final String TAG = PlaylistItem.class.getSimpleName();

    /**
     * Set by whoever creates the row; each flag decides whether its border is visible and tinted.
     */
    private boolean showTopBorder, showBottomBorder;

    private PlaylistDataObject playlistDataObject;

    private LayoutInflater inflater;


    public PlaylistItem(LayoutInflater inflater, PlaylistDataObject playlistDataObject, boolean top, boolean bottom) {
        this.inflater = inflater;
        this.playlistDataObject = playlistDataObject;
        this.showTopBorder = top;
        this.showBottomBorder = bottom;
    }

    @Override
    public int getViewType() {
        // Every row reports view type 0, the single type the list adapters use.
        return 0;
    }

    @Override
    public View getView(View view, int parentWidth) {

        PlaylistViewHolder viewHolder;
        // A view without a tag has no holder, so it is treated as not reusable and a fresh layout
        // is inflated.
        if (view == null || view.getTag() == null) {
            view = inflater.inflate(R.layout.listitem_playlist_song, null);

            viewHolder = new PlaylistViewHolder();
            viewHolder.tv_songTitle = (TextView) view.findViewById(R.id.playlist_item_song_title);
            viewHolder.tv_artist = (TextView) view.findViewById(R.id.playlist_item_artist);
            viewHolder.tv_time = (TextView) view.findViewById(R.id.playlist_item_time);

            view.setTag(viewHolder);
        }
        viewHolder = (PlaylistViewHolder) view.getTag();

        // 0 means that no colour was found; it stays 0 when the resource helper, the player, its
        // data object or that object's key is null, or when the lookup throws.
        int color = 0;
        try {
            if (Application.getResourceHelper() != null && Player.getInstance() != null
                    && Player.getInstance().dataObject() != null && Player.getInstance().dataObject().getKey() != null) {
                // The colour comes from the key of the player's current object, not from this
                // row's song, so every row drawn at the same time gets the same colour.
                color = Application.getResourceHelper().getForegroundColor(inflater.getContext(), Player.getInstance().dataObject().getKey());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // When the colour is 0, the container keeps whatever background it already has.
        if (color != 0) {
            view.findViewById(R.id.playlist_song_listitem_container).setBackgroundColor(color);
        }

        final View topBorder = view.findViewById(R.id.playlist_song_listitem_top_border);
        // The border's background must be a GradientDrawable or the cast throws; it is tinted even
        // when the colour is 0, which as an ARGB value is fully transparent.
        if (showTopBorder) {
            topBorder.setVisibility(View.VISIBLE);
            ((GradientDrawable) topBorder.getBackground()).setColor(color);

        } else {
            topBorder.setVisibility(View.GONE);
        }

        final View bottomBorder = view.findViewById(R.id.playlist_song_listitem_bottom_border);
        if (showBottomBorder) {
            bottomBorder.setVisibility(View.VISIBLE);
            ((GradientDrawable) bottomBorder.getBackground()).setColor(color);
        } else {
            bottomBorder.setVisibility(View.GONE);
        }

        // All three texts are set on every call, so a reused view shows this row's song and not
        // the previous one.
        viewHolder.tv_songTitle.setText(playlistDataObject.getTitle());
        viewHolder.tv_artist.setText(playlistDataObject.getArtist());
        viewHolder.tv_time.setText(playlistDataObject.getStart());

        return view;
    }

    @Override
    public boolean isEnabled() {
        // Every playlist row is enabled.
        return true;
    }

    /**
     * Holds the three text views looked up at inflation, so reuse skips findViewById for them.
     */
    public class PlaylistViewHolder {
        TextView tv_songTitle;
        TextView tv_artist;
        TextView tv_time;
    }
}
