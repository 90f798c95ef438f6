/*
 * Shows the data manager's "stream" items in a three-column grid. onResume registers for "stream"
 * data and fills the list from the cache, and onPause unregisters, so refreshes arrive only while
 * resumed. onDataRefresh moves to the UI thread and reloads only for NEW data or while nothing is
 * shown. In the MusikWelt channel the title and divider are hidden and visibility changes push the
 * current player key to the host activity; becoming visible also records a tracked screen.
 */
package com.pelrivo.android.saw.library.radio.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.StreamAdapter;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.util.TabManagerHelper;

import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

public class RadioFragment extends Fragment implements DataManager.IDataListener<StreamDataObject>, VisibilityListener {

    /**
     * Created in onCreate, before any view exists; onDataRefresh treats an empty list as nothing
     * shown yet.
     */
    private List<StreamDataObject> radioList;
    private StreamAdapter adapter;

    /**
     * Replaces the list from the cache rather than appending, so repeated calls don't duplicate
     * items; it needs adapter, which onCreateView sets before onResume runs.
     */
    private void displayRadioStreams() {
        radioList.clear();

        radioList.addAll(Application.getDataManager().getData("stream", StreamDataObject.class));

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        radioList = new ArrayList<>();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_radio, container, false);
        // Created per view, so a recreated view gets a fresh adapter before onResume calls
        // displayRadioStreams.
        adapter = new StreamAdapter(getActivity().getLayoutInflater(), true);

        RecyclerView recyclerView = v.findViewById(R.id.radio_recycle_view);

        v.findViewById(R.id.radio_title).setVisibility(ChannelHelper.isMusikWelt(getActivity()) ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.radio_divider).setVisibility(ChannelHelper.isMusikWelt(getActivity()) ? View.GONE : View.VISIBLE);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));

        return v;

    }

    @Override
    public void onDataRefresh(String key, final DataContainer<StreamDataObject> container) {

        // Without a view the refresh is dropped; the next onResume reloads from the cache.
        if (getView() == null) {
            return;
        }

        // View.post runs the update on the UI thread, whatever thread delivered the refresh.
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (container == null) {
                    return;
                }

                // Unchanged data is skipped once something is shown: a non-NEW state with five
                // items listed reloads nothing.
                if (DataContainer.DataState.NEW.equals(container.getDataState()) || radioList.isEmpty()) {

                    displayRadioStreams();
                }

            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so only one registration is held at a time.
        Application.getDataManager().unregisterForData(this, "stream");
    }

    @Override
    public void onResume() {
        super.onResume();
        Application.getDataManager().registerForData(this, "stream", true);

        displayRadioStreams();
    }

    @Override
    public void onVisibilityChange(boolean becomeVisible) {
        // Runs on both showing and hiding; the host is cast to MainActivityBase.
        if (getActivity()!=null && ChannelHelper.isMusikWelt(getActivity()) && null != Player.getInstance().dataObject()) {
            ((MainActivityBase) getActivity()).updateLayout(Player.getInstance().dataObject().getKey());
        }
        if (becomeVisible) {
            TabManagerHelper tabManagerHelper = ((MainActivityBase) getActivity()).getTabManagerHelper();
            String tab = tabManagerHelper.tabManager.getCurrentTabName();
            String title = tabManagerHelper.getTabTitle(tab);
            TrackingHelper.getInstance(getContext()).trackScreen(getContext(), tab, title);
        }

    }
}
