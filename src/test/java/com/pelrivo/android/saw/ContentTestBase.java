package com.pelrivo.android.saw;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.activity.MainActivity;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What the content tab tests share: the app started and synced, tabs opened from the drawer. */
public abstract class ContentTestBase extends AppTestBase {

    private final DataManager.IDataListener<BaseDataObject> updater = (key, container) -> { };

    /**
     * Updates the data keys from the feed server as the DataManager's timer does (a listener that
     * registers with an update asks for the key's feed at once).
     */
    protected void sync(String... keys) {
        DataManager dataManager = Application.getDataManager();
        for (String key : keys) {
            dataManager.unregisterForData(updater, key);
            dataManager.registerForData(updater, key, true);
        }
        settle(1500);
        for (String key : keys) dataManager.unregisterForData(updater, key);
    }

    /** Taps the drawer entry with this title and returns the fragment then on top. */
    protected Fragment openTab(MainActivity activity, String title) {
        LinearLayout menu = activity.findViewById(R.id.drawer_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (texts(menu.getChildAt(i)).contains(title)) {
                menu.getChildAt(i).performClick();
                settle(800);
                return activity.getTabManagerHelper().tabManager.getCurrentFragment();
            }
        }
        throw new AssertionError("no drawer entry " + title + " in " + texts(menu));
    }

    /** The rows the list's adapter builds, footers included. */
    protected static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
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
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
        settle(500);
    }

    /**
     * Runs the main looper with its clock moving on (delayed messages, the player) until the
     * condition holds or the real time is over.
     */
    protected boolean runUntil(long realMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        return condition.getAsBoolean();
    }

    protected boolean requested(String part) {
        for (String request : server.getRequests()) if (request.contains(part)) return true;
        return false;
    }
}
