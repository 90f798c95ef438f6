/*
 * Builds one date row for the playlist day switcher: a day label and a date label, both formatted
 * from a LocalDate by the Date helper. The background and the optional top and bottom borders are
 * tinted with the foreground color of the stream the Player currently holds. The two border flags
 * come from the caller, and a failed color lookup is logged and leaves the existing background.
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
import com.pelrivo.android.saw.library.util.Date;

import org.joda.time.LocalDate;

public class PlaylistDateItem implements IListItem {

    private static final String TAG = PlaylistDateItem.class.getSimpleName();

    private LayoutInflater inflater;
    /**
     * The date both labels are formatted from; it is fixed for the life of the row.
     */
    private LocalDate date;
    private boolean showTopBorder;
    private boolean showBottomBorder;

    public PlaylistDateItem(LayoutInflater inflater, LocalDate date, boolean showTopBorder,
                            boolean showBottomBorder) {
        this.inflater = inflater;
        this.date = date;
        this.showTopBorder = showTopBorder;
        this.showBottomBorder = showBottomBorder;
    }

    @Override
    public View getView(View convertView, int position) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_playlist_date, null);
        }

        // 0 means no color was found; the lookup runs only when the resource helper, the player,
        // its data object and that object's key are all non-null.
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
        // With color 0 the container background is left unchanged, so a recycled row keeps its
        // earlier background.
        if (color != 0) {
            convertView.findViewById(R.id.playlist_date_listitem_container).setBackgroundColor(color);
        }

        View viewTopBorder = convertView.findViewById(R.id.playlist_date_listitem_top_border);
        if (showTopBorder) {
            viewTopBorder.setVisibility(View.VISIBLE);
            // The border view's background must be a GradientDrawable in the layout or this cast
            // fails; it gets the row color, which is transparent when color is 0.
            GradientDrawable gradientDrawable = (GradientDrawable) viewTopBorder.getBackground();
            gradientDrawable.setColor(color);
        } else {
            // GONE rather than INVISIBLE, so a hidden border takes no space.
            viewTopBorder.setVisibility(View.GONE);
        }

        View viewBottomBorder = convertView.findViewById(R.id.playlist_date_listitem_bottom_border);
        if (showBottomBorder) {
            viewBottomBorder.setVisibility(View.VISIBLE);
            GradientDrawable gradientDrawable = (GradientDrawable) viewBottomBorder.getBackground();
            gradientDrawable.setColor(color);
        } else {
            viewBottomBorder.setVisibility(View.GONE);
        }

        ((TextView) convertView.findViewById(R.id.playlist_date_listitem_day)).setText(Date.getFormattedDayForPlaylistDaySwitcher(date));
        ((TextView) convertView.findViewById(R.id.playlist_date_listitem_date)).setText(Date.getFormattedTimeForPlaylistDaySwitcher(date));

        // Both labels are rewritten on every call, so a recycled view always shows this item's
        // date.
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
        // A single view type, so all date rows share one recycled layout.
        return 0;
    }
}
