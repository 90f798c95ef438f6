/*
 * Loads and shows the playlist for one channel on one date. onSetData supplies the date, channel
 * title and channel name. Becoming visible registers the fragment on the EventBus, tracks the
 * screen, requests data and sets the header; becoming hidden unregisters it. RequestMain answers
 * with a PlaylistEvent, which is used only when its date matches currentDate, and is then turned
 * on the UI thread into PlaylistItem rows with favourite flags and interleaved ad rows.
 * prepareUpdate and finishUpdate switch between the progress bar and the list around each request.
 */
package com.pelrivo.android.saw.library.playlist.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.DialogHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.listitem.AdlistListItem;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.playlist.data.PlaylistDataObject;
import com.pelrivo.android.saw.library.util.ChannelHelper;
import com.pelrivo.android.saw.library.util.Date;
import com.pelrivo.android.saw.library.util.TrackingHelper;
import com.pelrivo.android.saw.library.util.requests.RequestMain;
import com.pelrivo.android.saw.library.util.requests.playlist.event.PlaylistEvent;
import com.pelrivo.android.saw.library.util.requests.playlist.response.PlaylistDataResponse;
import com.pelrivo.android.saw.library.util.requests.playlist.response.PlaylistResponse;

import app.fragment.callback.DataListener;
import app.fragment.callback.VisibilityListener;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * fragment class to display the playlist of one day
 */
public class PlaylistDayFragment extends Fragment implements DataListener, VisibilityListener {
    private static String TAG = PlaylistDayFragment.class.getCanonicalName();

    private List<IListItem> listItems;
    private ViewTypesListAdapter listAdapter;
    private ListView listView;
    private ProgressBar progressBar;

    /**
     * Set only by onSetData; onEvent compares against it, so the data must be set before an event
     * arrives.
     */
    private LocalDate currentDate;
    private String channelTitle;
    private String channelName;

    private void displayPlaylistForPast(final List<PlaylistDataResponse> result) {
        // Favourites are read on the thread that delivered the event, before posting, so the UI
        // thread only builds rows.
        List objects = Application.getDataManager().getData("favourite", PlaylistDataObject.class);
        // If the fragment is detached the result is dropped and the list is not updated.
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> displayPlaylistItems(result, objects));
    }

    private void displayPlaylistItems(List result, List favourites) {
        Log.v(TAG, "displayPlaylistForPast - ResponseSize: " + result.size());

        listItems.clear();
        for (int i = 0; i < result.size(); i++) {
            // Each response is wrapped in a PlaylistDataObject, whose constructor sets
            // is_favourite from the favourites list; the first and last rows get the border flags.
            listItems.add(new PlaylistItem(getActivity().getLayoutInflater(),
                    new PlaylistDataObject((PlaylistDataResponse) result.get(i), favourites), i == 0, i == result.size() - 1));

            // Ads are added only when ChannelHelper.isEgoFM is false and the ad unit id string is
            // not empty.
            if (!ChannelHelper.isEgoFM(getActivity()) && org.apache.commons.lang3.StringUtils.isNotEmpty(getString(R.string.playlistAdUnitID))) {
                // One ad goes after the fifth song (index 4); with fewer than five songs it goes
                // after the last one. For example, 3 songs put the ad after index 2, while 5 or 10
                // songs put a single ad after index 4.
                if (i == 4) {
                    listItems.add(new AdlistListItem(getActivity(), getString(R.string.playlistAdUnitID)));
                } else if (result.size() < 5 && i == result.size() - 1) {
                    listItems.add(new AdlistListItem(getActivity(), getString(R.string.playlistAdUnitID)));
                }
            }
        }
        // finishUpdate notifies the adapter and swaps the progress bar for the list.
        finishUpdate();
    }

    /**
     * shows the list and hides the loading indicator
     */
    private void finishUpdate() {
        Log.v(TAG, "started finishUpdate");

        listAdapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    private String getConfigDataFor(String configName, int length) {
        // requestPlaylistData passes a string resource id as the int argument, which is handed on
        // as the fallback when the config value is missing.
        ConfigDataObject config = Application.getDataManager().getSingleData("config", configName, null, ConfigDataObject.class);
        return DataHelper.getDataValueWithFallbackFromResource(getActivity(), config, "k2", length);
    }

    /**
     * prepares the view to show a loading indicator
     */
    private void prepareUpdate() {
        Log.v(TAG, "started prepareUpdate");

        // The adapter is not notified here; the cleared list is first drawn when finishUpdate
        // runs.
        listItems.clear();
        listView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * shows an error dialog
     */
    private void showError() {
        // finishUpdate runs first so the progress bar is hidden behind the dialog; if
        // prepareUpdate cleared the items, the list shows empty.
        finishUpdate();
        String title = getString(R.string.playlist_dialog_title);
        String message = getString(R.string.playlist_dialog_message_data_retrieve_error);
        DialogHelper.showInfoDialog(getActivity(), title, message, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listItems = new ArrayList<>();
        listAdapter = new ViewTypesListAdapter(ListItemType.SINGLE_ITEM_TYPE_LIST.values().length, listItems);
    }

    /**
     * automatically called if view needs to be created
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playlist_day, container, false);

        // progressBar is looked up in onViewCreated, so both views exist before the first
        // requestPlaylistData call.
        listView = ((ListView) view.findViewById(R.id.list_view));
        listView.setAdapter(listAdapter);
        listView.setDivider(null);

        return view;
    }

    public void onEvent(PlaylistEvent event) {
        // Events for any other date are ignored, so only the fragment showing that day reacts.
        if (currentDate.equals(event.requestDate)) {
            Log.v(TAG, "onEvent - requestDate: " + event.requestDate);
            PlaylistResponse playlistResponse = event.playlistResponse;
            // A null response is treated as a failed request and shows the error dialog on the UI
            // thread.
            if (playlistResponse == null) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(this::showError);
                }
            } else {
                displayPlaylistForPast(playlistResponse.getData());
            }
        }
    }

    @Override
    public void onSetData(Object... data) {
        // The data must arrive in the order date, channel title, channel name; any other types
        // make these casts throw.
        currentDate = (LocalDate) data[0];
        channelTitle = (String) data[1];
        channelName = (String) data[2];
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressBar = (ProgressBar) view.findViewById(R.id.playlist_progress);

        // The first request is made here because prepareUpdate needs listView and progressBar to
        // exist.
        requestPlaylistData();
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        if (isVisible && getActivity() != null) {
            // Registering on each visible change lets onEvent receive playlist results only while
            // the fragment is shown.
            de.greenrobot.event.EventBus.getDefault().register(this);

            // Tracking needs both values, since the screen name is built from the channel name and
            // the formatted date.
            if (currentDate != null && channelName != null) {
                TrackingHelper.getInstance(getContext()).trackScreen(
                        getContext(),
                        ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName() + "::detail::"
                                + channelName + "::detail::" + Date.getFormattedTimeForPlaylistDaySwitcher(currentDate),
                        !org.apache.commons.lang3.StringUtils.isNotEmpty(channelName) || "null".equalsIgnoreCase(channelName) ? "" : "Playlist - " + channelName
                );
            }

            requestPlaylistData();

            updateTitle();
        } else {
            try {
                // Exceptions from unregistering are logged and swallowed, so hiding never fails
                // here.
                de.greenrobot.event.EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                Log.w(TAG, "onVisibilityChange - exception:", e);
            }
        }
    }

    private void updateTitle() {
        if(getActivity() != null) {
            try {
                // The header changes only for a non-empty channel name that is not the literal
                // "null"; the "Playlist - " prefix is added only when ChannelHelper.isMusikWelt is
                // true.
                if(org.apache.commons.lang3.StringUtils.isNotEmpty(channelName) && !"null".equalsIgnoreCase(channelName)) {
                    ((MainActivityBase) getActivity()).setHeaderTitle((ChannelHelper.isMusikWelt(getContext()) ? "Playlist - " : "") + channelName);
                }
            } catch (Exception de){
                com.pelrivo.android.library.util.Log.e(TAG,de.getMessage());
            }

        }
    }

    /**
     * requests the playlist data for the current date
     */
    protected void requestPlaylistData() {
        // The loading state is shown only when a date is set, but the request below is sent either
        // way.
        if (currentDate != null) {
            prepareUpdate();
        }

        // The same string resource id serves as the config fallback and as the replacement text
        // below.
        int requestType = R.string.fallback_empty;
        String requestFormat = getConfigDataFor("config_playlistDayUrl", requestType);

        // An empty URL format shows the error dialog and sends no request.
        if (requestFormat.isEmpty()) {
            showError();
        } else {
            // Both "{para}" and "/get-playlist-day.php?" are replaced with the text of
            // R.string.fallback_empty, and only when the format contains "{para}".
            if (requestFormat.contains("{para}")) {
                requestFormat = requestFormat
                        .replace("{para}", getString(requestType))
                        .replace("/get-playlist-day.php?", getString(requestType));
            }
            // The response arrives later as a PlaylistEvent in onEvent, which matches it to this
            // fragment by date.
            RequestMain.getPlaylistDataByDate(requestFormat, currentDate, channelTitle);
        }
    }
}
