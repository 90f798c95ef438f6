/*
 * Shows the news or music news feed as a list with ad items mixed in, and opens the detail
 * fragment on a tap. Whether the current tab is named "news" decides which data set is used.
 * onResume and visible changes register this fragment with the DataManager and render, while
 * onStop and hidden changes unregister it. Data updates arrive through onDataRefresh and are
 * rendered on the UI thread. listItems is created once in onCreate and shared with the adapter, so
 * every render clears and refills it and then notifies the adapter.
 */
package com.pelrivo.android.saw.library.news.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.listitem.AdlistListItem;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.news.data.NewsDataObject;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.util.TabManagerHelper;

import app.fragment.callback.TabNavigation;
import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class NewsFragment extends Fragment implements DataManager.IDataListener<NewsDataObject>, VisibilityListener {

    private static String TAG = NewsFragment.class.getCanonicalName();
    /**
     * NewsList Stuff
     */
    private ViewTypesListAdapter listAdapter;
    private List<IListItem> listItems;

    public NewsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listItems = new ArrayList<>();
        // The adapter keeps a reference to listItems and expects as many view types as there are
        // ListItemType constants.
        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_news, container, false);
        // Only isSAW channels get a footer button, which opens news_footer_btn_url in a browser; a
        // failed start is only printed. The footer is added before setAdapter, the order older
        // ListView versions require.
        if(ChannelHelper.isSAW(getContext())) {
            View footerView = inflater.inflate(R.layout.listitem_news_footer_view, null, false);
            footerView.findViewById(R.id.more_news_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.news_footer_btn_url)));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            ((ListView) mainView.findViewById(R.id.list_view)).addFooterView(footerView);
        }
        ((ListView) mainView.findViewById(R.id.list_view)).setAdapter(listAdapter);
        ((ListView) mainView.findViewById(R.id.list_view)).setDivider(null);
        ((ListView) mainView.findViewById(R.id.list_view)).setOnItemClickListener(onNewsClickListener);
        return mainView;
    }

    private List<NewsDataObject> newsList;
    private void displayNews() {
        // The list is cleared before the activity check, so without an activity it ends up empty
        // and the adapter is not notified.
        listItems.clear();
        String adUnitID = "";

        if(getActivity() == null) {
            return;
        }

        // Any tab not named "news" reads the "musicnews" data and ad unit, matching the choice in
        // registerAndUnregisterForData.
        if(((MainActivityBase)getActivity()).getTabManagerHelper().tabManager.getCurrentTabName().equals("news")) {
            newsList = Application.getDataManager().getData("news", "news", null, NewsDataObject.class);
            adUnitID = getString(R.string.newsfeedAdUnitID);
        } else {
            newsList = Application.getDataManager().getData("musicnews", "musicnews", null, NewsDataObject.class);
            adUnitID = getString(R.string.musicNewsAdUnitID);
        }

        if(newsList != null) {
            for(int i = 0; i < newsList.size(); i++) {
                // On isMusikWelt channels an entry is kept only if its stream list contains the
                // player's current key or it has no stream list. With no current player object the
                // key is null, so only entries without a stream list pass.
                if (!ChannelHelper.isMusikWelt(getActivity())
                        || newsList.get(i).containsStreamKey(Player.getInstance().dataObject() != null
                            ? Player.getInstance().dataObject().getKey() : null)) {
                    listItems.add(
                            new NewsListItem(getActivity().getLayoutInflater(),
                                    newsList.get(i),
                                    ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName().equals("news")
                            )
                    );

                    // One ad follows the source entry at index 2, or the last entry when there are
                    // fewer than three, unless the isEgoFM check passes or the ad unit is empty.
                    // For example, 5 entries give an ad after the third, 2 entries give one after
                    // the second, and 0 give none. Because this check sits inside the filter, no
                    // ad is added when that entry was filtered out.
                    if (!ChannelHelper.isEgoFM(getActivity())
                            && StringUtils.isNotEmpty(adUnitID) &&
                            (i == 2 || (newsList.size() < 3 && i == newsList.size() - 1))) {
                        listItems.add(
                                new AdlistListItem(getActivity(),
                                        adUnitID,
                                        false)
                        );
                    }
                }
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    private void registerAndUnregisterForData(boolean register) {
        String news_type = ((MainActivityBase )getActivity()).getTabManagerHelper().tabManager.getCurrentTabName().equals("news") ? "news" : "musicnews";
        if(register) {
            Application.getDataManager().registerForData(this, news_type, true);
        } else {
            // Unregistering also clears the items without notifying the adapter, so the next
            // render starts from an empty list.
            Application.getDataManager().unregisterForData(this, news_type);
            listItems.clear();
        }
    }

    @Override
    public void onDataRefresh(String id, final DataContainer<NewsDataObject> data) {
        if (getView() == null)
            return;
        // post runs the render on the UI thread. It happens only for NEW data or when the list is
        // empty, for example after unregistering cleared it.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (data != null && (DataContainer.DataState.NEW.equals(data.getDataState()) || listItems.isEmpty())) {
                    displayNews();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        registerAndUnregisterForData(true);
        displayNews();
    }

    @Override
    public void onStop() {
        super.onStop();
        registerAndUnregisterForData(false);
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        if (visible && getActivity() != null) {
            TabManagerHelper tabManagerHelper = ((MainActivityBase) getActivity()).getTabManagerHelper();
            String tab = tabManagerHelper.tabManager.getCurrentTabName();
            String title = tabManagerHelper.getTabTitle(tab);

            TrackingHelper.getInstance(getContext()).trackScreen(getContext(), tab, title);
            // Registration is repeated on every visible change as well as in onResume.
            registerAndUnregisterForData(true);

            if (getView() != null) {
                displayNews();
            }

            // As in NewsDetailFragment, the header becomes "Musiknews - " plus the current player
            // object's name, and any failure is only logged.
            if (ChannelHelper.isMusikWelt(getActivity())) {
                try {
                    ((MainActivityBase) getActivity()).setHeaderTitle((ChannelHelper.isMusikWelt(getContext()) ? "Musiknews - " : "") + Player.getInstance().dataObject().getName());
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } else {
            // Becoming hidden unregisters and clears the items until the next visible change or
            // onResume.
            registerAndUnregisterForData(false);
        }
    }

    AdapterView.OnItemClickListener onNewsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions at or beyond listItems.size(), such as the isSAW footer, are ignored, and
            // so are ad items. A news item opens NewsDetailFragment through the tab manager with
            // its entry as data.
            if(position < listItems.size()) {
                if(listItems.get(position) instanceof NewsListItem) {
                    NewsDataObject newsDataObject = ((NewsListItem) listItems.get(position)).getNewsDataObject();

                    TabNavigation.Request builder = ((MainActivityBase)getActivity()).getTabManagerHelper().tabManager.newRequest(NewsDetailFragment.class);
                    builder.setData(newsDataObject);
                    builder.show();
                }
            }
        }
    };
}
