/*
 * Shows one podcast as a list made of a header row followed by its episode rows, and plays an
 * episode when its row is tapped. The podcast arrives through onSetData and must be set before
 * onResume or a visibility change, because both of those register for data. Registration goes to
 * the app's data manager under the key "podcast_" plus the podcast key. If no config exists yet
 * under that key, one is created first, with a download URL and a SQL query. Data refreshes call
 * showItems, which rebuilds the list that the adapter shares.
 */
package com.pelrivo.android.saw.library.podcast.view;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.fragment.callback.DataListener;
import app.fragment.callback.VisibilityListener;

import com.pelrivo.android.library.adpater.ViewTypesListAdapter;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.DataConfig;
import com.pelrivo.android.library.data.DataContainer;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.library.listitem.IListItem;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivityBase;
import com.pelrivo.android.saw.library.data.update.processor.impl.PodcastEpisodeProcessor;
import com.pelrivo.android.saw.library.listitem.ListItemType;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;
import com.pelrivo.android.saw.library.util.TrackingHelper;

import java.util.ArrayList;
import java.util.List;

public class PodcastDetailFragment extends Fragment implements DataManager.IDataListener<PodcastDataObject>, DataListener, VisibilityListener {
    private static String TAG = PodcastDetailFragment.class.getSimpleName();

    private ViewTypesListAdapter listAdapter;
    private List<IListItem> listItems;
    private PodcastDataObject podcastDO;
    private List<PodcastEpisodeDataObject> podcastEpisodes;

    /**
     * Position 0 is the header row, so the episode at list position p is podcastEpisodes.get(p -
     * 1). The size check keeps p - 1 in range.
     */
    AdapterView.OnItemClickListener onEpisodeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (position > 0 && podcastEpisodes != null && podcastEpisodes.size() >= position) {
                final PodcastEpisodeDataObject episodeDataObject = podcastEpisodes.get(position - 1);

                // When a stream is already playing, the listener is registered before stop(true)
                // is called, so the stop event cannot be missed. The new episode then starts only
                // after the old stream has stopped.
                if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying()) {
                    Player.getInstance().registerForStreamStop(new OnStreamStop() {
                        @Override
                        public void onStreamStopped(PlayableDataObject dataObject, boolean isForceStopped) {
                            // The listener removes itself first, so it fires for one stop only.
                            Player.getInstance().unregisterForStreamStop(this);

                            episodeDataObject.play(PodcastDetailFragment.this.getContext());
                        }
                    }, Player.getInstance().dataObject());

                    Player.getInstance().dataObject().stop(true);
                } else {
                    episodeDataObject.play(getContext());
                }
            }
        }
    };

    /**
     * The config is created only when none exists yet, and cached episodes are shown right away
     * before any refresh arrives.
     */
    private void registerForEpisodes(boolean needData) {
        String key = "podcast_" + podcastDO.getKey();

        if (Application.getDataManager().getDataConfigEntry(key) == null) {
            updateDataConfig(podcastDO.getKey());
        }

        if (!podcastDO.getEpisodes().isEmpty()) {
            showItems();
        }

        Application.getDataManager().registerForData(this, key, needData);
    }

    private void unregisterForEpisodes() {
        String key = "podcast_" + podcastDO.getKey();
        Application.getDataManager().unregisterForData(this, key);
    }

    private void updateDataConfig(String podcastKey) {
        String configID = "podcast_" + podcastKey;
        // The {para} placeholder expands to a query string, and its type and subtype are then
        // filled in. For podcast key "abc" this gives "typ=podcast&subtyp=abc&ver={ver}", and
        // {ver} stays as it is.
        String dataUrl = DataHelper.getDataValueWithFallbackFromResource(getActivity(),
                Application.getDataManager().getSingleData("config", "config_dataurl", null, ConfigDataObject.class),
                "k2", R.string.fallback_empty)
                .replace("{para}", "typ={DATATYP}&subtyp={DATASUBTYP}&ver={ver}")
                .replace("{DATATYP}", "podcast")
                .replace("{DATASUBTYP}", podcastKey);

        DataConfig.DataUpdateConfig dataUpdate = Application.getDataManager().getDataConfig().newDataUpdateConfig(
                dataUrl,
                null,
                Integer.MAX_VALUE,
                60,
                PodcastEpisodeProcessor.class.getPackage().getName() + "." + PodcastEpisodeProcessor.class.getSimpleName(),
                null);
        dataUpdate.setUpdateStrategy("schwarz");

        DataConfig.DataConfigEntry dataEntry = Application.getDataManager().getDataConfig().newDataConfigEntry(
                configID,
                "db",
                dataUpdate,
                "http",
                "UTF-8",
                "com.pelrivo.android.library.data.writer.impl.DataWriter");

        // single quotes in the key are doubled so it stays inside the SQL literal
        String query = "SELECT * FROM data WHERE typ='podcast'";
        query += " AND subtyp='" + podcastKey.replace("'", "''") + "'";
        // Episodes come back ordered by the sort column, and that order is the order of the rows
        // in the list.
        query += " ORDER BY sort";
        Application.getDataManager().addDataConfig(configID, dataEntry, query);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listItems = new ArrayList<>();
        // The adapter gets this same list instance, so showItems changes the rows in place and
        // only needs notifyDataSetChanged afterwards. The number of view types equals the number
        // of PODCAST_DETAIL_LIST values.
        listAdapter = new ViewTypesListAdapter(ListItemType.PODCAST_DETAIL_LIST.values().length, listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_podcast_details, container, false);

        ((ListView) view.findViewById(R.id.list_view)).setAdapter(listAdapter);
        ((ListView) view.findViewById(R.id.list_view)).setDivider(null);
        ((ListView) view.findViewById(R.id.list_view)).setOnItemClickListener(onEpisodeClickListener);

        return view;
    }

    @Override
    public void onDataRefresh(String key, final DataContainer<PodcastDataObject> dataContainer) {
        // Refreshes can arrive after the view is destroyed, and getView() would then be null at
        // post().
        if (getView() == null) {
            Log.i(TAG, "return in onDataRefresh as view is destroyed");
            return;
        }

        // This value is used only for logging. The runnable checks the condition again on the UI
        // thread, because listItems can change before it runs.
        boolean showItems = DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.size() == 0;
        Log.i(TAG, "showitems " + showItems);
        getView().post(new Runnable() {
            @Override
            public void run() {
                if (DataContainer.DataState.NEW.equals(dataContainer.getDataState()) || listItems.size() == 0) {
                    // The list is rebuilt on new data, or when it is empty (for example after it
                    // was hidden). Otherwise the current rows stay.
                    showItems();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        registerForEpisodes(true);
    }

    @Override
    public void onSetData(Object... dataObjects) {
        // Only the first argument is used, and it must be a PodcastDataObject.
        podcastDO = (PodcastDataObject) dataObjects[0];
    }

    @Override
    public void onStop() {
        super.onStop();

        // This pairs with the registration in onResume, so the data manager holds no listener
        // while the fragment is stopped.
        unregisterForEpisodes();
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        if (isVisible) {
            registerForEpisodes(true);

            ((MainActivityBase) getActivity()).setHeaderTitle(((MainActivityBase) getActivity()).getTabManagerHelper()
                    .getTabTitle(((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName()));
            if (podcastDO != null) {
                TrackingHelper.getInstance(getContext()).trackScreen(getContext(),
                        ((MainActivityBase) getActivity()).getTabManagerHelper().tabManager.getCurrentTabName() + "::detail::"
                        + podcastDO.getId(), "");
            }
        } else {
            // Emptying the list makes the next onDataRefresh rebuild it, through the size check.
            listItems.clear();

            unregisterForEpisodes();
        }
    }

    /**
     * Without a podcast this leaves the list empty. Otherwise it adds the header first, then each
     * episode, which gives the one-row offset used by the click listener.
     */
    public void showItems() {
        listItems.clear();

        if (podcastDO != null) {
            listItems.add(new PodcastDetailsHeaderListItem(getActivity().getLayoutInflater(), podcastDO));

            podcastEpisodes = podcastDO.getEpisodes();
            for (int i = 0; i < podcastEpisodes.size(); i++) {
                // Every episode takes the podcast's big image as its cover.
                podcastEpisodes.get(i).setCover(podcastDO.getBigImage());
                // The flags mark the first and the last episode. With one episode, both flags are
                // true for it.
                listItems.add(new PodcastEpisodeListItem(getActivity().getLayoutInflater(), podcastEpisodes.get(i), i == 0, i == podcastEpisodes.size() - 1));
            }
        }

        listAdapter.notifyDataSetChanged();
    }
}
