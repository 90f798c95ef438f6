/*
 * Shows the user's favourites, stored under the "favourite" key of the application data manager,
 * as a list, or an empty-state text when there are none. onCreate builds the backing list and the
 * adapter once. onCreateView binds them to the inflated ListView and fills the list.
 * onVisibilityChange refills the list and reports a screen view whenever the tab is shown.
 * displayFavourites depends on onCreate and onCreateView having run first, because it uses the
 * list, the adapter and both views that they set.
 */
package com.pelrivo.android.saw.library.playlist.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.playlist.data.PlaylistDataObject;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.util.TabManagerHelper;

import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

public class PlaylistFavouriteFragment extends Fragment implements VisibilityListener {

    private static String TAG = PlaylistFavouriteFragment.class.getCanonicalName();


    /**
     * This is the same list the adapter was given in onCreate, so it is changed in place and the
     * adapter is notified, never replaced.
     */
    private List<IListItem> listItems;
    private ViewTypesListAdapter listAdapter;
    private TextView emptyList;
    private ListView listView;

    public PlaylistFavouriteFragment() {

    }

    /**
     * displays all favourite songs of an user
     */
    public void displayFavourites() {

        // Cleared first so that each refresh on a tab show rebuilds the rows instead of appending
        // duplicates.
        listItems.clear();

        Log.v(TAG, "displayFavourites - getting today's playlist");

        final List<PlaylistDataObject> favourites = Application.getDataManager().getData("favourite", PlaylistDataObject.class);

        // A null result and an empty list are handled alike: the list is hidden and the
        // empty-state text is shown.
        if (favourites != null && favourites.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyList.setVisibility(View.GONE);

            for (PlaylistDataObject favourite : favourites) {
                // One row per stored favourite, in the order the data manager returned them;
                // getActivity() must be non-null here, so the fragment has to be attached.
                listItems.add(new FavouritelistItem(getActivity().getLayoutInflater(), favourite, this));
            }

            listAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.GONE);
            emptyList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize member variables
        listItems = new ArrayList<>();

        // The view-type count passed to the adapter is the number of ListItemType constants, so
        // every row's view type must be below that count.
        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_favourites, container, false);

        listView = rootView.findViewById(R.id.list_view);

        emptyList = rootView.findViewById(R.id.empty_list);
        // The adapter is attached before displayFavourites runs, so its notifyDataSetChanged
        // reaches this ListView.
        listView.setAdapter(listAdapter);
        listView.setDivider(null);

        // The first fill happens here, because onVisibilityChange refreshes only once getView() is
        // non-null.
        displayFavourites();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        // refresh the list when the fragment becomes visible
        if (isVisible && getView() != null) {
            displayFavourites();
        }
        // Tracking is outside the view check, so a screen view is reported on every show even
        // before the view exists; this cast requires the host activity to be a MainActivityBase.
        if (isVisible) {
            // The current tab URI is the key for the tab config lookup.
            TabManagerHelper tabManagerHelper = ((MainActivityBase) getActivity()).getTabManagerHelper();
            final String uri = tabManagerHelper.tabManager.getCurrentTabName();
            String tabTitle = tabManagerHelper.getTabTitle(uri);
            TrackingHelper.getInstance(getContext()).trackScreen(getContext(), uri, tabTitle);
        }
    }

}
