/*
 * Checks the DataManager's news sync against the test feed server. update re-registers a listener
 * with the update flag so the "news" feed is fetched at once, then waits two seconds, and titles
 * lists the stored rows. The tests compare those titles across a server shutdown and a new feed
 * version.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrivo.android.library.data.DataManager;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.news.data.NewsDataObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Content sync at its base: the app's DataManager, built from its data config asset. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncTest extends AppTestBase {

    private static List<String> titles(DataManager dataManager) {
        List<String> titles = new ArrayList<>();
        for (NewsDataObject news : dataManager.getData("news", null, NewsDataObject.class)) titles.add(news.getTitle());
        return titles;
    }

    private final DataManager.IDataListener<NewsDataObject> listener = (key, container) -> { };

    /** A listener registered with an update asks for the key's feed at once. */
    private void update(DataManager dataManager) {
        // Unregistering first makes each call a fresh registration, which is what triggers the
        // immediate fetch.
        dataManager.unregisterForData(listener, "news");
        dataManager.registerForData(listener, "news", true);
        settle(2000);
    }

    @Test
    public void feedIsLoadedStoredAndKeptWhenTheServerIsGone() {
        DataManager dataManager = Application.getDataManager();
        update(dataManager);
        List<String> loaded = titles(dataManager);
        assertEquals(3, loaded.size());
        assertTrue(loaded.toString(), loaded.contains("Neue Brücke eröffnet"));
        // The first request asks for version 0 of the news feed.
        assertTrue(server.getRequests().toString().contains("typ=news&subtyp=&ver=0"));

        server.stop();
        update(dataManager);
        // With the server stopped, the stored rows survive the failed update unchanged.
        assertEquals(loaded, titles(dataManager));
    }

    @Test
    public void aNewVersionChangesAndDeletesRows() {
        DataManager dataManager = Application.getDataManager();
        update(dataManager);
        // The new feed holds a single row; after the update only its title remains, so the old
        // rows were deleted.
        server.put("news", "[{\"did\":\"101\",\"i1\":1733900400,\"sort\":1,\"data\":{\"t\":\"Brücke wieder zu\",\"d\":\"x\"}}]");
        update(dataManager);
        assertEquals("[Brücke wieder zu]", titles(dataManager).toString());
    }
}
