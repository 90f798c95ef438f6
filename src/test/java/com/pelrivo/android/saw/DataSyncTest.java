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

    @Test
    public void feedIsLoadedStoredAndKeptWhenTheServerIsGone() {
        DataManager dataManager = Application.getDataManager();
        dataManager.startUpdates();
        settle(2000);
        List<String> loaded = titles(dataManager);
        assertEquals(3, loaded.size());
        assertTrue(loaded.toString(), loaded.contains("Neue Brücke eröffnet"));
        assertTrue(server.getRequests().toString().contains("typ=news&subtyp=&ver=0"));

        server.stop();
        dataManager.stopUpdates();
        dataManager.startUpdates();
        settle(1500);
        assertEquals(loaded, titles(dataManager));
    }

    @Test
    public void aNewVersionChangesAndDeletesRows() {
        DataManager dataManager = Application.getDataManager();
        dataManager.startUpdates();
        settle(2000);
        server.put("news", "[{\"did\":\"101\",\"i1\":1733900400,\"sort\":1,\"data\":{\"t\":\"Brücke wieder zu\",\"d\":\"x\"}}]");
        dataManager.stopUpdates();
        dataManager.startUpdates();
        settle(2000);
        assertEquals("[Brücke wieder zu]", titles(dataManager).toString());
    }
}
