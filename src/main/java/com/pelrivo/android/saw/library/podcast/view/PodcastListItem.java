/*
 * Binds one podcast to a row of the podcast overview list, showing its name and a cover image
 * loaded with Picasso. Like the episode row, it caches child views in a holder kept as the view
 * tag. It tints the row and its optional top and bottom borders with the foreground color for the
 * Player's current data object, and shows or hides each border using the flags given at
 * construction.
 */
package com.pelrivo.android.saw.library.podcast.view;

import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastDataObject;
import com.pelrivo.android.saw.library.util.RoundedImageTransformation;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class PodcastListItem implements IListItem {

    private static String TAG = "PodcastListItem";

    private LayoutInflater inflater;
    private PodcastDataObject podcastDO;
    private boolean showTopBorder;
    private boolean showBottomBorder;

    private PodcastListItemViewHolder viewHolder;

    public PodcastListItem(LayoutInflater inflater, PodcastDataObject podcastDO, boolean showTopBorder,
                           boolean showBottomBorder) {
        this.inflater = inflater;
        this.podcastDO = podcastDO;
        this.showTopBorder = showTopBorder;
        this.showBottomBorder = showBottomBorder;
    }

    @Override
    public int getViewType() {
        // Always type 0, so all podcast rows share one recycling pool.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public View getView(View reusableView, int position) {

        if (reusableView == null) {
            reusableView = inflater.inflate(R.layout.listitem_podcast, null);

            viewHolder = new PodcastListItemViewHolder();

            viewHolder.cover = (ImageView) reusableView.findViewById(R.id.podcast_listitem_cover);
            viewHolder.title = (TextView) reusableView.findViewById(R.id.podcast_listitem_title);
            viewHolder.newIndicator = (ImageView) reusableView.findViewById(R.id.podcast_listitem_new_indicator);

            reusableView.setTag(viewHolder);
        } else {
            viewHolder = (PodcastListItemViewHolder) reusableView.getTag();
        }

        // Falls back to 0 when any link to the current data object's key is missing or the lookup
        // throws; 0 leaves the container background as laid out and gives the borders a
        // transparent color.
        int baseColor = 0;
        try {
            if (Application.getResourceHelper() != null && Player.getInstance() != null && Player.getInstance().dataObject() != null && Player.getInstance().dataObject().getKey() != null) {
                baseColor = Application.getResourceHelper().getForegroundColor(
                        inflater.getContext(),
                        Player.getInstance().dataObject().getKey());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        if (baseColor != 0) {
            View container = reusableView.findViewById(R.id.podcast_listitem_container);
            container.setBackgroundColor(baseColor);
        }

        // Each border's background is cast to GradientDrawable, so it must be one in the layout.
        View border = reusableView.findViewById(R.id.podcast_listitem_top_border);
        if (showTopBorder) {
            border.setVisibility(View.VISIBLE);
            GradientDrawable shape = (GradientDrawable) border.getBackground();
            shape.setColor(baseColor);
        } else {
            border.setVisibility(View.GONE);
        }

        border = reusableView.findViewById(R.id.podcast_listitem_bottom_border);
        if (showBottomBorder) {
            border.setVisibility(View.VISIBLE);
            GradientDrawable shape = (GradientDrawable) border.getBackground();
            shape.setColor(baseColor);
        } else {
            border.setVisibility(View.GONE);
        }


        viewHolder.title.setText(podcastDO.getName());
        
        // The same fallback cover serves as the placeholder while loading and as the image on
        // error. fit() scales the image to the ImageView's measured size. Loading into a recycled
        // ImageView replaces any request still pending for it, so a reused row does not end up
        // showing another podcast's cover.
        RequestCreator imageRequest = Picasso.with(inflater.getContext())
                .load(podcastDO.getBigImage());
        imageRequest.error(Application.getResourceHelper().getFallbackPodcastCover(inflater.getContext()));
        imageRequest.placeholder(Application.getResourceHelper().getFallbackPodcastCover(inflater.getContext()));
        imageRequest.fit();
        imageRequest.transform(new RoundedImageTransformation(0.04f));
        imageRequest.into(viewHolder.cover);

        return reusableView;
    }

    public static class PodcastListItemViewHolder {
        public ImageView cover;
        public ImageView newIndicator;
        public TextView title;
    }

}
