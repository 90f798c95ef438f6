/*
 * Shows a fixed list of seven date rows for one channel; tapping a row opens PlaylistDayFragment
 * in the current tab with that date and the channel's title and name. The channel arrives through
 * onSetData, and until it does, the header is left alone and both values are forwarded as null.
 * onCreate builds the shared list and adapter, and onCreateView binds them to the ListView
 * together with the click handler. Rows are filled only by onVisibilityChange, which also sets the
 * header and reports the screen each time the tab is shown.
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
import com.pelrivo.android.library.util.Log;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import app.fragment.callback.TabNavigation;
import app.fragment.callback.DataListener;
import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

import ext.text.common.strings.StringChecks;
import ext.date.calendar.DateHelper;

public class PlaylistFragment extends Fragment implements VisibilityListener, DataListener {

    private static String TAG = PlaylistFragment.class.getCanonicalName();

    /**
     * Both stay null until onSetData is called; they are passed unchanged to the day fragment on
     * each click.
     */
    private String channelName, channelTitle;

    private List<IListItem> listItems;
    private ViewTypesListAdapter listAdapter;

    public PlaylistFragment() {

    }

    @Override
    public void onSetData(Object... params) {
        // The order matters: params[0] is the title and params[1] is the name, and each must be a
        // String or the cast throws.
        channelTitle = (String) params[0];
        channelName = (String) params[1];
    }

    /**
     * when date is clicked, open playlist day fragment and pass params
     */
    private AdapterView.OnItemClickListener onDateClicked() {
        // Each call returns a new listener; onCreateView calls this once per created view.
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click that arrives while no activity is attached is ignored.
                if (getActivity() != null) {

                    final TabNavigation.Request request = ((MainActivityBase) getActivity())
                            .getTabManagerHelper().tabManager
                            .newRequest(PlaylistDayFragment.class);
                    // The row position is used as the same index displayDates gave getDate, so
                    // tapping row 3 opens getDate(3); this holds because rows are added in index
                    // order with nothing in front of them.
                    request.setData(DateHelper.getInstance().getDate(position), PlaylistFragment.this.channelTitle, PlaylistFragment.this.channelName);
                    request.show();
                }
            }
        };
    }

    /**
     * builds a list of seven dates; selecting one opens the playlist of that day
     */
    private void displayDates() {


        // Cleared so that each show rebuilds the seven rows instead of adding seven more.
        listItems.clear();
        // For i = 0 to 6, only i = 0 gets first = true and only i = 6 gets last = true, so the
        // five rows in between get neither flag.
        for (int i = 0; i < 7; i++) {
            boolean first = false;
            boolean last = false;

            if (i == 0) {
                first = true;
            }
            if (i == 6) {
                last = true;
            }

            PlaylistDateItem date = new PlaylistDateItem(getActivity().getLayoutInflater(), DateHelper.getInstance().getDate(i), first, last);
            listItems.add(date);
        }

        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize member variables
        listItems = new ArrayList<>();

        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_playlist, container, false);


        ((ListView) rootView.findViewById(R.id.list_view)).setAdapter(listAdapter);
        ((ListView) rootView.findViewById(R.id.list_view)).setDivider(null);
        ((ListView) rootView.findViewById(R.id.list_view)).setOnItemClickListener(onDateClicked());

        // The list is still empty at this point; rows appear only once onVisibilityChange calls
        // displayDates.
        return rootView;
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        // when tab is visible, set the tracking screen
        if (isVisible && getActivity() != null) {

            // The screen id is the current tab name followed by a fixed suffix, and the title is a
            // fixed string.
            TrackingHelper.getInstance(getContext()).trackScreen(getContext(), ((MainActivityBase) getActivity())
                    .getTabManagerHelper().tabManager.getCurrentTabName() + "::detail::date selection", "Playlist - Datumsauswahl");

            try {

                // The header changes only when the name has text and is not the literal word
                // "null" in any letter case, so "NULL" leaves it as it is; the "Playlist - "
                // prefix is added only when ChannelHelper.isMusikWelt returns true.
                if (StringChecks.hasText(channelName) && !"null".equalsIgnoreCase(channelName)) {
                    ((MainActivityBase) getActivity()).setHeaderTitle((ChannelHelper.isMusikWelt(getContext()) ? "Playlist - " : "") + channelName);
                }
            } catch (Exception e) {
                // A failure while setting the header is only logged, so displayDates below still
                // runs.
                Log.e(TAG, e.getMessage());
            }

            // The dates are rebuilt on every show.
            displayDates();
        }
    }


}
