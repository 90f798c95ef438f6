package com.pelrivo.android.saw;

import android.view.View;
import android.widget.LinearLayout;

import com.pelrivo.android.saw.library.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentExploreTest extends AppTestBase {

    @Test
    public void explore() {
        MainActivity activity = startApp();
        LinearLayout menu = activity.findViewById(R.id.drawer_menu);
        String[] names = {"News", "Musiknews", "Events", "Verkehr", "Blitzer", "Wetter", "Social", "Playlist", "Favoriten", "Homepage", "Einstellungen"};
        for (String name : names) {
            try {
                for (int i = 0; i < menu.getChildCount(); i++) {
                    View item = menu.getChildAt(i);
                    if (texts(item).contains(name)) item.performClick();
                }
                settle(500);
                System.out.println("EXPLORE " + name + " -> " + activity.getTabManagerHelper().tabManager.getCurrentTabName()
                        + " " + activity.getTabManagerHelper().tabManager.getCurrentFragment()
                        + " " + texts(activity.findViewById(R.id.tab_content)));
            } catch (Throwable t) {
                System.out.println("EXPLORE " + name + " FAILED");
                t.printStackTrace(System.out);
            }
        }
    }
}
