/*
 * Renders one news entry as a row for NewsFragment's adapter: title, details, an optional image,
 * the date and a share button. The row is tinted with the foreground color for the player's
 * current data object. The inflater passed in must carry a MainActivityBase context, since the
 * share click casts its context to that type.
 */
package com.pelrivo.android.saw.library.news.view;

import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.news.data.NewsDataObject;
import com.pelrivo.android.saw.library.util.ChannelHelper;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import org.apache.commons.lang3.StringUtils;

public class NewsListItem implements IListItem {

    private static final String TAG = "NewsListItem";
    private LayoutInflater inflater;
    private NewsDataObject newsDataObject;
    private final boolean isNews;

    NewsListItem(LayoutInflater inflater, NewsDataObject newsDataObject, boolean isNews) {
        this.isNews = isNews;
        this.inflater = inflater;
        this.newsDataObject = newsDataObject;
    }

    NewsDataObject getNewsDataObject() {
        return newsDataObject;
    }

    @Override
    public View getView(View v, int pos) {
        View listItemView;
        // A recycled row is reused only when it is non-null and has a tag; otherwise a fresh row
        // is inflated.
        if (v == null || v.getTag() == null) {
            listItemView = inflater.inflate(R.layout.listitem_news, null);
        } else {
            listItemView = v;
        }

        // Zero means no tint. It stays 0 when the helper, player, current object or key is
        // missing, or when the lookup throws.
        int color = 0;
        try {
            if (Application.getResourceHelper() != null &&
                Player.getInstance() != null &&
                Player.getInstance().dataObject() != null &&
                Player.getInstance().dataObject().getKey() != null) {
                color = Application.getResourceHelper().getForegroundColor(inflater.getContext(), Player.getInstance().dataObject().getKey());
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // A non-zero color is written into the container background, which must be a
        // GradientDrawable or the cast throws; the isEgoFM check skips this step.
        if (color != 0) {
            if (ChannelHelper.isEgoFM(listItemView.getContext())) {
                // EgoFM keeps the background color of the layout
            } else {
                ((GradientDrawable) listItemView.findViewById(R.id.news_listitem_container).getBackground()).setColor(color);
            }
        }

        TextView textViewNewsListItemTitle = listItemView.findViewById(R.id.news_listitem_title);
        textViewNewsListItemTitle.setText(Html.fromHtml(newsDataObject.getTitle()));

        TextView details = listItemView.findViewById(R.id.news_listitem_details);
        details.setText(Html.fromHtml(newsDataObject.getDetails()));

        // Without an image URL the image view is hidden; otherwise Picasso loads into it, with the
        // fallback drawable as placeholder and error image.
        if(StringUtils.isEmpty(newsDataObject.getImageUrl())) {
            listItemView.findViewById(R.id.news_listitem_image).setVisibility(View.GONE);
        } else {
            listItemView.findViewById(R.id.news_listitem_image).setVisibility(View.VISIBLE);
            if(StringUtils.isNotEmpty(newsDataObject.getImageUrl())) {
                RequestCreator request = Picasso.with(inflater.getContext()).load(newsDataObject.getImageUrl());
                request.error(R.drawable.fallback_news_image);
                request.placeholder(R.drawable.fallback_news_image);
                request.fit();
                request.into((ImageView) listItemView.findViewById(R.id.news_listitem_image));
            }
        }


        TextView dateTime = listItemView.findViewById(R.id.news_listitem_date_time);
        String dateNews = "";
        // Date and time are shown for isSAW channels and for isRockland on the news tab. All other
        // cases show the date only, and null when "i1" is missing.
        if (ChannelHelper.isSAW(inflater.getContext())) {
            dateNews = newsDataObject.getDateTime();
        } else if (ChannelHelper.isRockland(inflater.getContext()) && isNews) {
            dateNews = newsDataObject.getDateTime();
        } else {
            dateNews = newsDataObject.getDate();
        }
        dateTime.setText(dateNews);

        // Icons come from the resource helper only while the player has a current data object;
        // otherwise the layout's own backgrounds stay.
        if (Player.getInstance().dataObject() != null) {
            listItemView.findViewById(R.id.news_listitem_date_time_icon).setBackgroundResource(Application.getResourceHelper().getDateTimeIcon());
            listItemView.findViewById(R.id.news_listitem_share_btn).setBackgroundResource(Application.getResourceHelper().getShareIcon());
        }
        listItemView.findViewById(R.id.news_listitem_share_btn).setOnClickListener(onShareClick);

        return listItemView;
    }

    @Override
    public int getViewType() {
        // Every news row reports view type 0, one of the types counted from ListItemType in
        // NewsFragment.
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    private View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ShareHelper.shareIt((MainActivityBase) inflater.getContext(), new ShareHelper.ShareDTO(newsDataObject.getTitle(), newsDataObject.getDetails()));
        }
    };
}
