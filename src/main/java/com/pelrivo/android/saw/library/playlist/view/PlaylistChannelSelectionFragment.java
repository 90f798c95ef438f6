/*
 * Shows the available streams as a tappable channel list and, on a tap, opens a PlaylistFragment
 * tab for that channel. The list is rebuilt from the data manager's "stream" entries each time the
 * fragment becomes visible, not when its view is created. onCreate must therefore run before the
 * first visibility change, because it creates the item list and adapter that displayChannels
 * fills. radioList keeps the streams from the last rebuild, and the click handler reads it by list
 * position, so each row position is also the index of its stream.
 */
package com.pelrivo.android.saw.library.playlist.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import app.fragment.callback.TabNavigation;
import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

/**
 * fragment class to display a channel list
 */
public class PlaylistChannelSelectionFragment extends Fragment implements VisibilityListener {

    private List<IListItem> listItems;

    private ViewTypesListAdapter listAdapter;

    /**
     * Streams from the most recent displayChannels call; the click handler indexes it by row
     * position, so it must stay in step with listItems.
     */
    private List<StreamDataObject> radioList;

    private void displayChannels() {
        // Cleared first so that repeated visibility changes replace the rows instead of appending
        // duplicates.
        listItems.clear();

        radioList = Application.getDataManager().getData("stream", StreamDataObject.class);

        if (radioList != null && radioList.size() > 0) {
            for (int i = 0; i < radioList.size(); i++) {
                // Only the first row gets a top border and only the last row a bottom border: with
                // three streams, index 0 has the top, index 2 the bottom and index 1 neither; a
                // single stream gets both.
                listItems.add(new PlaylistChannelSelectionItem(getActivity().getLayoutInflater(),
                        radioList.get(i).getName(), i == 0, i == radioList.size() - 1));
            }
        }

        // Also runs when no streams were returned, so an empty result shows an empty list.
        listAdapter.notifyDataSetChanged();
    }

    /**
     * get a callback which navigates to the playlist fragment of the clicked channel
     *
     * @return
     */
    private AdapterView.OnItemClickListener onChannelClicked() {

        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (getActivity() != null) {

                    TabNavigation.Request entry = ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.newRequest(PlaylistFragment.class);
                    // The stream key is lowercased and trimmed before being passed with the stream
                    // name, so " Rock " becomes "rock".
                    entry.setData(radioList.get(position).getKey().toLowerCase().trim(), radioList.get(position).getName());
                    entry.show();
                }
            }
        };
        return listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItems = new ArrayList<>();
        // The adapter wraps listItems directly, so rows change by editing that list and then
        // calling notifyDataSetChanged.
        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_channel_selection, container, false);
        ((ListView) view.findViewById(R.id.list_view)).setAdapter(listAdapter);
        ((ListView) view.findViewById(R.id.list_view)).setDivider(null);
        ((ListView) view.findViewById(R.id.list_view)).setOnItemClickListener(onChannelClicked());

        return view;
    }

    /**
     * gets called when the visibility state changes
     */
    @Override
    public void onVisibilityChange(boolean isVisible) {
        // Screen tracking and the list rebuild happen only when the fragment becomes visible while
        // attached; becoming hidden does nothing here.
        if(isVisible && getActivity() != null) {
            TrackingHelper.getInstance(getContext()).trackScreen(getContext(),
             ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName() + "::detail::station selection",
                     "Playlist - Senderauswahl");
            displayChannels();
        }
    }
}
