/*
 * Shows the podcasts of the "podcast_group" data set as a list and opens a podcast's detail screen
 * on tap. The list items and the adapter are created once in onCreate and outlive view recreation.
 * onResume registers for data updates and rebuilds the rows, onPause unregisters, and in between
 * onDataRefresh rebuilds when new data arrives. displayPodcasts reloads podcastList and rebuilds
 * listItems from it in the same order, which lets a tapped position index podcastList directly.
 * When the fragment becomes visible, the current tab is reported as a tracked screen.
 */
package com.pelrivo.android.saw.library.podcast.view;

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
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastDataObject;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.util.TabManagerHelper;

import app.fragment.callback.TabNavigation;
import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

public class PodcastOverviewFragment extends Fragment implements DataManager.IDataListener<PodcastDataObject>, VisibilityListener {

    private static String TAG = PodcastOverviewFragment.class.getSimpleName();

    private ViewTypesListAdapter listAdapter;
    private List<IListItem> listItems;

    private List<PodcastDataObject> podcastList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listItems = new ArrayList<>();
        // The adapter holds this same listItems list, so clearing and refilling the list and then
        // calling notifyDataSetChanged updates the view.
        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_podcast_overview, container, false);

        podcastList = Application.getDataManager().getData("podcast_group", "podcast_group", null, PodcastDataObject.class);

        ListView listView = view.findViewById(R.id.list_view);
        listView.setAdapter(listAdapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(onPodcastClickListener);

        return view;
    }

    @Override
    public void onDataRefresh(String id, final DataContainer<PodcastDataObject> dataContainer) {
        // getView() is null before onCreateView or after the view is destroyed; the refresh is
        // then dropped, and onResume rebuilds anyway.
        View myView = getView();
        if (myView == null) {
            return;
        }
        // View.post runs the rebuild on the UI thread, whatever thread delivered the data. Rows
        // are rebuilt only for a NEW data state or while nothing is shown yet.
        myView.post(new Runnable() {
            @Override
            public void run() {
                if (dataContainer != null && (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.isEmpty())) {
                    displayPodcasts();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the fragment gets no data callbacks while
        // paused.
        Application.getDataManager().unregisterForData(this, "podcast_group");
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getDataManager().registerForData(this, "podcast_group", true);

        displayPodcasts();
    }

    private void displayPodcasts() {
        listItems.clear();

        podcastList = Application.getDataManager().getData("podcast_group", "podcast_group", null, PodcastDataObject.class);

        if (podcastList != null) {
            // Border flags mark the ends of the list: with three podcasts, index 0 gets the top
            // border, index 2 the bottom and index 1 neither, while a single podcast gets both.
            for (int podcastIndex = 0; podcastIndex < podcastList.size(); podcastIndex++) {
                listItems.add(new PodcastListItem(getActivity().getLayoutInflater(), podcastList.get(podcastIndex), podcastIndex == 0,
                        podcastIndex == podcastList.size() - 1));
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener onPodcastClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // Uses the position as an index into podcastList, matching the order in which
            // displayPodcasts built the rows.
            PodcastDataObject dataObject = podcastList.get(i);

            MainActivityBase activity = (MainActivityBase) PodcastOverviewFragment.this.getActivity();
            // The host activity must be a MainActivityBase; the detail fragment receives the
            // podcast through the request data.
            TabNavigation.Request req = activity.getTabManagerHelper().tabManager.newRequest(PodcastDetailFragment.class);
            req.setData(dataObject);
            req.show();
        }
    };

    @Override
    public void onVisibilityChange(boolean visible) {
        // Only becoming visible is tracked; hiding the fragment sends nothing.
        if (visible) {
            TabManagerHelper tabManagerHelper = ((MainActivityBase)getActivity()).getTabManagerHelper();
            String currentTabName = tabManagerHelper.tabManager.getCurrentTabName();
            // With no tab configuration for the current tab, the screen is tracked with an empty title.
            String title = tabManagerHelper.getTabTitle(currentTabName);

            TrackingHelper.getInstance(getContext()).trackScreen(getContext(), currentTabName, title);
        }
    }
}
