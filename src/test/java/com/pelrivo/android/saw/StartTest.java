package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelrivo.android.saw.library.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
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
        assertTrue(titles.toString(), titles.size() >= 5);
        assertEquals("player", activity.getTabManagerHelper().tabManager.getCurrentTabName());
    }
}
