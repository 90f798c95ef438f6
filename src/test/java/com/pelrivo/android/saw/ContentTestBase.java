package com.pelrivo.android.saw;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.activity.MainActivity;


import java.util.ArrayList;
import java.util.List;

/** What the content tab tests share: the app started and synced, tabs opened from the drawer. */
public abstract class ContentTestBase extends AppTestBase {

    /**
     * The listener does nothing; only its registration makes the DataManager fetch.
     */
    private final DataManager.IDataListener<BaseDataObject> updater = (key, container) -> { };

    /**
     * Updates the data keys from the feed server as the DataManager's timer does (a listener that
     * registers with an update asks for the key's feed at once).
     */
    protected void sync(String... keys) {
        DataManager dataManager = Application.getDataManager();
        for (String key : keys) {
            // Unregistering first makes each call a fresh registration, even if an earlier sync
            // left the listener registered.
            dataManager.unregisterForData(updater, key);
            dataManager.registerForData(updater, key, true);
        }
        // One wait covers every key, since all requests were made above.
        settle(1500);
        // Afterwards the listener holds no key, so no later update goes through it.
        for (String key : keys) dataManager.unregisterForData(updater, key);
    }

    /** Taps the drawer entry with this title and returns the fragment then on top. */
    protected Fragment openTab(MainActivity activity, String title) {
        tapDrawerEntry(activity, title);
        settle(800);
        return activity.getTabManagerHelper().tabManager.getCurrentFragment();
    }

    /** The rows the list's adapter builds, footers included. */
    protected static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null recycled view makes the adapter build each row anew, apart from the views the
        // list shows.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    protected static String rowTexts(ListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.add(texts(row).toString());
        return out.toString();
    }

    /** Taps row i as the list does. */
    protected void tapRow(ListView list, int i) {
        // A fresh row view is built for the click, with the adapter's item id as the list would
        // pass it.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle(500);
    }
}
