/*
 * Starts the app through the shared test base and checks three things: it asked the feed server
 * for the tab configuration, the drawer menu lists the configured tabs, and the player tab is
 * open. The second test serves an edited configuration and checks that a pause and resume brings
 * the new title into the drawer.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.pelrivo.android.saw.library.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** The start: from the manifest the app starts, syncs from the feed server and shows its tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void startSyncsAndShowsConfiguredTabsWithPlayerOpen() {
        MainActivity activity = startApp();
        assertTrue(server.getRequests().toString(), server.getRequests().toString().contains("typ=tabconfig"));
        LinearLayout menu = activity.findViewById(R.id.drawer_menu);
        List<String> titles = texts(menu);
        // This is a lower bound, so more tabs in the served configuration still pass.
        assertTrue(titles.toString(), titles.size() >= 5);
        assertEquals("player", activity.getTabManagerHelper().tabManager.getCurrentTabName());
    }

    @Test
    public void aChangedTabconfigReachesTheDrawerOnTheNextUpdate() throws Exception {
        MainActivity activity = startApp();
        // Renames one tab by plain text replacement in the stub data file, so every other tab
        // stays as served.
        String tabs = new String(Files.readAllBytes(Paths.get("stubs/feedserver/data/tabconfig.json")), "UTF-8").replace("\"title\":\"Verkehr\"", "\"title\":\"Staus\"");
        server.put("tabconfig", tabs);
        controller.pause().resume();
        settle(2000);
        List<String> titles = texts(activity.findViewById(R.id.drawer_menu));
        assertTrue(titles.toString(), titles.contains("Staus") && !titles.contains("Verkehr"));
    }
}
