/*
 * Drives the News, Musiknews, Events, Verkehr and Blitzer tabs through Robolectric and checks the
 * rows each list shows, which rows open a detail fragment, and what the tab manager's current
 * fragment becomes. Each test starts the app with startApp and fetches the named feeds with sync
 * before it opens a tab, so the list contents come from the test server's data. The traffic test
 * then replaces the traffic feed on the server and opens the tab again to reach the empty state.
 * The last test puts a tab configuration on the server before the start and counts the icon
 * requests the server recorded.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.events.view.EventsDetailFragment;
import com.pelrivo.android.saw.library.events.view.EventsFragment;
import com.pelrivo.android.saw.library.news.view.NewsDetailFragment;
import com.pelrivo.android.saw.library.news.view.NewsFragment;
import com.pelrivo.android.saw.library.traffic.view.TrafficFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.List;

/** News (news, musicnews), events and traffic (traffic, streaker) tabs on the feed server's data. */
@RunWith(RobolectricTestRunner.class)
public class NewsEventsTrafficTest extends ContentTestBase {

    @Test
    public void newsListWithImagesAndFooterOpensDetail() {
        MainActivity activity = startApp();
        // Both news feeds are synced before either tab opens, so the Musiknews check at the end
        // can read its list without another fetch.
        sync("news", "musicnews");

        Fragment news = openTab(activity, "News");
        assertTrue(news instanceof NewsFragment);
        // getView is read only after openTab has made this the current fragment, because before
        // that the fragment has no view to search.
        ListView list = news.getView().findViewById(R.id.list_view);
        // three news and the footer this variant has
        assertEquals(1, list.getFooterViewsCount());
        // rows includes the footer view, so the four entries are the three news items at indices 0
        // to 2 and the footer at index 3.
        List<View> rows = rows(list);
        assertEquals(4, rows.size());
        assertTrue(texts(rows.get(0)).contains("Neue Brücke eröffnet"));
        // Row 0 has a picture and row 2 has none, so both states of the image view are covered.
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.news_listitem_image).getVisibility());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.news_listitem_image).getVisibility());
        // The server's request log is the assertion message, so a failure shows what was fetched
        // instead of the first row's picture.
        assertTrue(server.getRequests().toString(), requested("/img/news_101.png"));

        // The footer button starts an external browser intent rather than a fragment; Robolectric
        // records that intent without starting anything, and getNextStartedActivity returns it.
        rows.get(3).findViewById(R.id.more_news_btn).performClick();
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(activity.getString(R.string.news_footer_btn_url), browser.getDataString());

        // Tapping row 1 (the second news item) replaces the list with a detail fragment inside the
        // same tab, so the tab manager's current fragment is read again.
        tapRow(list, 1);
        Fragment detail = activity.getTabManagerHelper().tabManager.getCurrentFragment();
        assertTrue(detail instanceof NewsDetailFragment);
        assertEquals("Stadtfest am Wochenende", ((TextView) detail.getView().findViewById(R.id.news_details_title)).getText().toString());

        Fragment musicnews = openTab(activity, "Musiknews");
        String musicRows = rowTexts(musicnews.getView().findViewById(R.id.list_view));
        // Each news tab shows only its own feed: the music list must contain its headline and none
        // of the first feed's.
        assertTrue(musicRows, musicRows.contains("Neues Album angekündigt") && !musicRows.contains("Neue Brücke"));
    }

    @Test
    public void eventsListOpensDetail() {
        MainActivity activity = startApp();
        sync("events");

        Fragment events = openTab(activity, "Events");
        assertTrue(events instanceof EventsFragment);
        ListView list = events.getView().findViewById(R.id.list_view);
        String rows = rowTexts(list);
        assertTrue(rows, rows.contains("SAW Party") && rows.contains("Konzert im Park"));

        // Row 1 is the second event, so the detail title must be that event's title and not the
        // first one's.
        tapRow(list, 1);
        Fragment detail = activity.getTabManagerHelper().tabManager.getCurrentFragment();
        assertTrue(detail instanceof EventsDetailFragment);
        assertEquals("Konzert im Park", ((TextView) detail.getView().findViewById(R.id.events_details_title)).getText().toString());
    }

    @Test
    public void trafficAndSpeedCameraReportsAndTheNoReportsState() {
        MainActivity activity = startApp();
        sync("traffic", "streaker");

        Fragment traffic = openTab(activity, "Verkehr");
        assertTrue(traffic instanceof TrafficFragment);
        // TrafficFragment exposes its list through getListView, so the list is not looked up by
        // list_view as in the other tabs.
        String reports = rowTexts(((TrafficFragment) traffic).getListView());
        assertTrue(reports, reports.contains("A2 Magdeburg Richtung Berlin - zwischen Burg und Theeßen 3 km Stau")
                && reports.contains("B1 Ortsdurchfahrt"));

        Fragment streaker = openTab(activity, "Blitzer");
        // Blitzer is served by the same fragment class with the streaker feed, so the cast holds,
        // and no traffic jam text may appear in it.
        String cameras = rowTexts(((TrafficFragment) streaker).getListView());
        assertTrue(cameras, cameras.contains("mobiler Blitzer") && !cameras.contains("Stau"));

        // the reports are withdrawn: opening the tab again loads the empty feed
        server.put("traffic", "[]");
        openTab(activity, "Verkehr");
        // The earlier fragment's list is read again, so this check depends on reopening the tab
        // reusing that same fragment.
        ListView empty = ((TrafficFragment) traffic).getListView();
        // An empty feed still gives one adapter row: the placeholder that carries the no-reports
        // text.
        assertEquals(1, empty.getAdapter().getCount());
        assertTrue(rowTexts(empty), rowTexts(empty).contains("Keine Meldungen"));
    }

    @Test
    public void tabIconsFromTheFeedAreLoadedOnce() {
        // The configuration is on the server before startApp, so the first start builds its menu
        // from it: a player tab, a news tab with reachable icons, and a traffic tab whose icons
        // point at the dead path.
        server.put("tabconfig", "[{\"did\":\"1\",\"k1\":\"player\",\"k2\":\"player\",\"k3\":\"stream\",\"sort\":1,\"data\":{\"title\":\"Radio\"}},"
                + "{\"did\":\"2\",\"k1\":\"news\",\"k2\":\"datalist\",\"k3\":\"news\",\"sort\":2,\"data\":{\"title\":\"News\","
                + "\"tabpic\":\"http://127.0.0.1:18080/img/tab_news.png\",\"tabpica\":\"http://127.0.0.1:18080/img/tab_news_a.png\"}},"
                // a dead link is asked for once too, not again with every rebuild of the menu
                + "{\"did\":\"5\",\"k1\":\"traffic\",\"k2\":\"traffic\",\"k3\":\"traffic\",\"sort\":5,\"data\":{\"title\":\"Verkehr\","
                + "\"tabpic\":\"http://127.0.0.1:18080/gone/tab_traffic.png\",\"tabpica\":\"http://127.0.0.1:18080/gone/tab_traffic_a.png\"}}]");
        MainActivity activity = startApp();
        // settle gives the icon loads time to finish before the request log is counted.
        settle(2000);
        int loads = 0, deadLoads = 0;
        for (String request : server.getRequests()) {
            if (request.contains("/img/tab_news")) loads++;
            if (request.contains("/gone/tab_traffic")) deadLoads++;
        }
        // Each tab has two icons (tabpic and tabpica), so exactly one load per icon gives 2 for
        // each prefix; reloading on every menu rebuild would raise these counts.
        assertEquals(server.getRequests().toString(), 2, loads);
        assertEquals(server.getRequests().toString(), 2, deadLoads);
        // The icons do not get in the way of the tab itself: News still opens its fragment.
        assertTrue(openTab(activity, "News") instanceof NewsFragment);
    }
}
