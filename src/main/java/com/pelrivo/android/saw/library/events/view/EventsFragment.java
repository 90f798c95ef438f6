/*
 * Lists events as rows, opens an event's detail view when its row is tapped, and keeps the list
 * current while the tab is visible. onCreate builds the item list and the adapter once, and
 * displayNews clears and refills that list and then notifies the adapter. Becoming visible tracks
 * the screen, registers for "events" updates and redraws the list; becoming hidden unregisters.
 * Data-manager callbacks are posted to the view so that the redraw runs on the UI thread.
 */
package com.pelrivo.android.saw.library.events.view;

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
import com.pelrivo.android.saw.library.events.data.EventsDataObject;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.util.TabManagerHelper;

import app.fragment.callback.TabNavigation;
import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class EventsFragment extends Fragment implements DataManager.IDataListener<EventsDataObject>, VisibilityListener {
    private static String TAG = EventsFragment.class.getCanonicalName();

    private List<EventsDataObject> eventsList;
    private ViewTypesListAdapter listAdapter;
    private List<IListItem> listItems;

    private void displayNews() {
        // onCreate must have run first, because it creates listItems and listAdapter. A null
        // result leaves the list empty instead of failing.
        listItems.clear();
        List<EventsDataObject> dataList = Application.getDataManager().getData("podcast_group", "events", null, EventsDataObject.class);

        this.eventsList = dataList;
        if(this.eventsList!=null) {
            for (EventsDataObject dataObject : this.eventsList) {
                listItems.add(new EventsListItem(getActivity().getLayoutInflater(), dataObject));
            }
        }
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItems= new ArrayList<>();
        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events, container, false);

        ((ListView)view.findViewById(R.id.list_view)).setAdapter(listAdapter);
        ((ListView)view.findViewById(R.id.list_view)).setDivider(null);
        ((ListView)view.findViewById(R.id.list_view)).setOnItemClickListener(onNewsClickListener);


        displayNews();
        return view;
    }

    @Override
    public void onDataRefresh(String key, final DataContainer<EventsDataObject> dataContainer) {
        // With no view there is nothing to redraw. The data is picked up later by onCreateView or
        // by the next visibility change, and both of these call displayNews.
        if(getView()==null){
            return;
        }else {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // The list is redrawn only for data in the NEW state or when no rows are shown
                    // yet, so an empty list gets filled even by data in another state.
                    if (dataContainer != null && (DataContainer.DataState.NEW.equals(dataContainer.getDataState())||listItems.isEmpty())) {
                        displayNews();
                    }
                }
            });
        }
    }

    AdapterView.OnItemClickListener onNewsClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Position indexes eventsList directly, because displayNews adds one row per event in
            // list order.
            EventsDataObject eventsDataObject = eventsList.get(position);
            TabNavigation.Request detailRequest = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.newRequest(EventsDetailFragment.class);
            // The tapped event becomes the request's data for the new EventsDetailFragment.
            detailRequest.setData(eventsDataObject);
            detailRequest.show();
        }
    };


    @Override
    public void onVisibilityChange(boolean visible) {
        if(visible){
            TabManagerHelper tabManagerHelper = ((MainActivityBase) getActivity()).getTabManagerHelper();
            String tabId = tabManagerHelper.tabManager.getCurrentTabName();
            String tabTitle = tabManagerHelper.getTabTitle(tabId);
            TrackingHelper.getInstance(getContext()).trackScreen(getContext(),tabId, tabTitle);

            // Registration lasts only while the tab is visible. The view check skips redrawing
            // before onCreateView, which draws the list itself.
            Application.getDataManager().registerForData(this,"events",true);
            if (getView() != null) {
                displayNews();
            }
        }else{
            // Once hidden, the fragment stops receiving "events" callbacks, so onDataRefresh no
            // longer redraws it.
            Application.getDataManager().unregisterForData(this,"events");
        }
    }
}
