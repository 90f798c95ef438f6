/*
 * Shows one news entry in full. The entry arrives as the first argument of onSetData and is kept
 * in a field. onCreateView looks up the views and renders the entry, and onVisibilityChange
 * renders it again once a view exists, then updates the header title and records a tracking
 * screen. displayNews needs both the entry and the looked-up views, which is why the visibility
 * path checks getView first.
 */
package com.pelrivo.android.saw.library.news.view;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.news.data.NewsDataObject;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import app.fragment.callback.DataListener;
import app.fragment.callback.VisibilityListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class NewsDetailFragment extends Fragment implements DataListener, VisibilityListener {

    private static String TAG = NewsDetailFragment.class.getCanonicalName();
    Context mContext;

    TextView title;
    TextView details;
    TextView dateTime;

    ImageView image;
    TextView copyright;
    ViewGroup news_details_image_box;
    ViewGroup news_listitem_container;
    ViewGroup news_details_image_text_container;
    private NewsDataObject newsDataObject;

    public NewsDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_news_details, container, false);
        mContext = inflater.getContext();

        title = mainView.findViewById(R.id.news_details_title);
        details = mainView.findViewById(R.id.news_details_details);
        dateTime = mainView.findViewById(R.id.news_details_date_time);
        copyright = mainView.findViewById(R.id.news_details_image_text);
        image = mainView.findViewById(R.id.news_details_image);
        news_details_image_box = mainView.findViewById(R.id.news_details_image_box);
        news_listitem_container = mainView.findViewById(R.id.news_listitem_container);
        news_details_image_text_container = mainView.findViewById(R.id.news_details_image_text_container);

        // The share button's background comes from the resource helper; its click shares the
        // entry's title and details.
        mainView.findViewById(R.id.news_details_share_btn).setBackgroundResource(Application.getResourceHelper().getShareIcon());
        mainView.findViewById(R.id.news_details_share_btn).setOnClickListener(onShareClick);

        displayNews();
        return mainView;
    }

    void displayNews() {
        // Without an entry nothing is rendered and the layout keeps its defaults.
        if(newsDataObject != null) {
            title.setText(Html.fromHtml(newsDataObject.getTitle()));

            // The "h" HTML body replaces the plain details only when the isEgoFM check passes and
            // the HTML is non-empty; otherwise the details text is shown.
            if(getActivity() != null && ChannelHelper.isEgoFM(getActivity())
                    && org.apache.commons.lang3.StringUtils.isNotEmpty(newsDataObject.getHTML())) {
                details.setText(Html.fromHtml(newsDataObject.getHTML()));
            } else {
                details.setText(Html.fromHtml(newsDataObject.getDetails()));
            }

            // isSAW channels show date and time together and the others show the date only; both
            // read null when the entry has no "i1" timestamp.
            if (ChannelHelper.isSAW(getActivity())) {
                dateTime.setText(newsDataObject.getDateTime());
            } else {
                dateTime.setText(newsDataObject.getDate());
            }

            if(org.apache.commons.lang3.StringUtils.isEmpty(newsDataObject.getImageUrl())) {
                news_details_image_box.setVisibility(View.GONE);
                image.setVisibility(View.GONE);
            } else {
                news_details_image_box.setVisibility(View.VISIBLE);
                image.setVisibility(View.VISIBLE);
                // load and display imageUrl
                RequestCreator request = Picasso.with(getActivity()).load(newsDataObject.getImageUrl());
                // Picasso shows the same fallback drawable while loading and on error, and fit()
                // resizes the image to the ImageView's measured bounds.
                request.error(R.drawable.fallback_news_detail);
                request.placeholder(R.drawable.fallback_news_detail);
                request.fit();
                request.into(image);

                // hasCopyright returns true for every entry, so this branch always shows the row,
                // with empty text when "cp" is missing.
                if(newsDataObject.hasCopyright()) {
                    news_details_image_text_container.setVisibility(View.VISIBLE);
                    copyright.setVisibility(View.VISIBLE);
                    copyright.setText(newsDataObject.getCopyright());
                } else {
                    news_details_image_text_container.setVisibility(View.GONE);
                    copyright.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSetData(Object... obj) {
        // Only the first argument is used, and it must be a NewsDataObject or the cast throws. The
        // views are not refreshed here; that happens in onCreateView or on the next visible
        // change.
        newsDataObject = (NewsDataObject) obj[0];
    }

    View.OnClickListener onShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (getActivity() != null) {
                ShareHelper.shareIt(getActivity(),
                        new ShareHelper.ShareDTO(
                                newsDataObject.getTitle(),
                                newsDataObject.getDetails()));
            }
        }
    };

    @Override
    public void onVisibilityChange(boolean visible) {
        if (visible) {
            if (getView() != null) {
                displayNews();
            }

            if (getActivity() != null) {
                // On isMusikWelt channels the header reads "Musiknews - " plus the name of the
                // player's current data object. Any exception, such as there being no current
                // object, is logged and leaves the header as it was. Other channels use the title
                // the tab manager gives for the current tab.
                if (ChannelHelper.isMusikWelt(getActivity())) {
                    try {
                        ((MainActivityBase) getActivity()).setHeaderTitle(
                                (ChannelHelper.isMusikWelt(getContext()) ? "Musiknews - " : "") +
                                        Player.getInstance().dataObject().getName()
                        );
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                } else {
                    ((MainActivityBase) getActivity()).setHeaderTitle(((MainActivityBase) getActivity()).getTabManagerHelper().getTabTitle(((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName()));
                }
            }

            if (newsDataObject != null) {
                // The screen name joins the current tab name and the entry title: tab "news" and
                // title "Storm" give "news::detail::Storm". "Nachrichtenmeldung" goes in the slot
                // where NewsFragment passes the tab title.
                TrackingHelper.getInstance(getContext()).trackScreen(getContext(),
                        ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName() + "::detail::" + newsDataObject.getTitle(),
                        "Nachrichtenmeldung");
            }
        }
    }
}
