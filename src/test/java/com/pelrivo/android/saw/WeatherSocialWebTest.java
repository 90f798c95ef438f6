/*
 * Drives the app's weather, social and web page tabs against the feed server and reads the results
 * from the views. Each test syncs the feeds it needs and opens a tab by its drawer title. It then
 * checks texts, icons, stored preferences, requests or started intents. New data is served with
 * server.put, followed by sync or by starting the app. The static helpers find a tab's child page
 * by class, read text views, map images back to their drawable files and end the spinner animation
 * that Robolectric never runs.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.fragment.WebviewWithControlsFragment;
import com.pelrivo.android.saw.library.podcast.ZPreferences;
import com.pelrivo.android.saw.library.social.view.SocialFragment;
import com.pelrivo.android.saw.library.weather.view.WeatherCityFragment;
import com.pelrivo.android.saw.library.weather.view.WeatherFragment;
import com.pelrivo.android.saw.library.weather.view.WeatherOverviewFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.List;

/** Weather, social and web page tabs on the feed server's data. */
@RunWith(RobolectricTestRunner.class)
public class WeatherSocialWebTest extends ContentTestBase {

    /**
     * Two cities in sort order: Magdeburg at 12.6 with icon 1, then Berlin at 7.1 with icon 3. The
     * tests expect "13" and later "7", so the overview shows the temperature rounded.
     */
    private static final String MAGDEBURG_WARMER = "[{\"did\":\"2892794\",\"k1\":\"Magdeburg\",\"sort\":1,\"data\":{\"temp\":\"12.6\","
            + "\"wind_direction\":\"SW\",\"wind_speed\":\"14\",\"icon\":\"1\",\"forecast\":[{\"temp_min\":\"5\",\"temp_max\":\"14\",\"icon\":\"1\"},"
            + "{\"temp_min\":\"4\",\"temp_max\":\"11\",\"icon\":\"1\"},{\"temp_min\":\"2\",\"temp_max\":\"7\",\"icon\":\"3\"}]}},"
            + "{\"did\":\"2950159\",\"k1\":\"Berlin\",\"sort\":2,\"data\":{\"temp\":\"7.1\",\"wind_direction\":\"W\",\"wind_speed\":\"18\",\"icon\":\"3\","
            + "\"forecast\":[{\"temp_min\":\"2\",\"temp_max\":\"8\",\"icon\":\"3\"},{\"temp_min\":\"3\",\"temp_max\":\"9\",\"icon\":\"2\"},"
            + "{\"temp_min\":\"1\",\"temp_max\":\"6\",\"icon\":\"3\"}]}}]";

    /**
     * Finds the page by class rather than by position among the child fragments. If no page of
     * that class exists, the test fails with the class name.
     */
    private static <T extends Fragment> T page(Fragment weather, Class<T> type) {
        for (Fragment f : weather.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * An id that is absent or not a text view fails with an exception, not an assertion.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** the image file a drawable resource (or alias) stands for */
    private static String file(View view, int id) {
        TypedValue value = new TypedValue();
        // The true argument follows references, so an alias resolves to its target's file, and an
        // alias compares equal to its target.
        view.getResources().getValue(id, value, true);
        return String.valueOf(value.string);
    }

    private static String drawable(MainActivity activity, String name) {
        // The decor view only supplies the resources. If the name is unknown, getIdentifier
        // returns 0 and the lookup in file throws.
        View decor = activity.getWindow().getDecorView();
        return file(decor, activity.getResources().getIdentifier(name, "drawable", activity.getPackageName()));
    }

    private static String icon(View image) {
        // The Robolectric shadow gives the resource id the shown drawable was created from. This
        // lets the displayed icon be compared with an expected drawable by file.
        return file(image, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
    }

    private static void endSpinnerAnimation(SwipeRefreshLayout swipe) throws Exception {
        // onAnimationEnd is protected on View, hence the reflection and setAccessible.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // The spinner child is matched by its simple class name, not by type.
            if (swipe.getChildAt(i).getClass().getSimpleName().equals("CircleImageView")) onAnimationEnd.invoke(swipe.getChildAt(i));
        }
    }

    @Test
    public void weatherOverviewCityChoiceAndRadar() {
        MainActivity activity = startApp();
        // The radar feed is synced up front because the radar check at the end depends on it.
        sync("weather", "weather_radar");

        Fragment weather = openTab(activity, "Wetter");
        assertTrue(weather instanceof WeatherFragment);
        View overview = page(weather, WeatherOverviewFragment.class).getView();
        assertEquals("8", text(overview, R.id.fragment_weather_overview_temperature));
        assertEquals("9", text(overview, R.id.fragment_weather_overview_today_max));
        assertEquals("11", text(overview, R.id.fragment_weather_overview_day1_max));
        assertEquals("2", text(overview, R.id.fragment_weather_overview_day2_min));
        assertEquals(drawable(activity, "weather_b_2"), icon(overview.findViewById(R.id.fragment_weather_overview_weather_icon)));
        assertEquals(drawable(activity, "weather_s_1"), icon(overview.findViewById(R.id.fragment_weather_overview_day1_weather_icon)));
        // The header shows the current city's name in upper case.
        assertEquals("MAGDEBURG", text(activity.getWindow().getDecorView(), R.id.tv_header_title));

        // new data for the open tab redraws the overview
        server.put("weather", MAGDEBURG_WARMER);
        // The same overview view captured before is checked again, so the open page is redrawn in
        // place rather than replaced.
        sync("weather");
        assertEquals("13", text(overview, R.id.fragment_weather_overview_temperature));
        assertEquals(drawable(activity, "weather_b_1"), icon(overview.findViewById(R.id.fragment_weather_overview_weather_icon)));

        weather.getView().findViewById(R.id.fragment_weather_city_button).performClick();
        settle(500);
        ListView cities = page(weather, WeatherCityFragment.class).getListView();
        List<View> rows = rows(cities);
        // The rows follow the feed's sort values: Magdeburg 1, Berlin 2.
        assertEquals("[[Magdeburg], [Berlin]]", rowTexts(cities));
        rows.get(1).findViewById(R.id.listitem_weather_city_tick).performClick();
        settle(300);
        // Ticking the second row stores Berlin's did, 2950159, as the selected city.
        assertEquals("2950159", ZPreferences.with(activity).getString(WeatherCityFragment.SELECTED_WEATHER_CITY, null));
        // rows() builds fresh views, so this checks that the adapter now marks the stored choice.
        assertTrue(rows(cities).get(1).findViewById(R.id.listitem_weather_city_tick).isSelected());

        weather.getView().findViewById(R.id.fragment_weather_overview_button).performClick();
        settle(500);
        // Berlin's 7.1 rounds to "7".
        assertEquals("7", text(overview, R.id.fragment_weather_overview_temperature));
        assertEquals("BERLIN", text(activity.getWindow().getDecorView(), R.id.tv_header_title));

        // the radar shows the frames one after the other
        weather.getView().findViewById(R.id.fragment_weather_radar_button).performClick();
        // Strips the server origin from the picture URL, leaving the path that is checked against
        // the request log.
        String base = activity.getString(R.string.weatherPicUrl).replace("http://127.0.0.1:18080", "");
        // Passes only once all three frames 0 to 2 have been requested within ten seconds.
        assertTrue(server.getRequests().toString(), runUntil(10000, () -> requested(base + "/radar_0.png")
                && requested(base + "/radar_1.png") && requested(base + "/radar_2.png")));
    }

    @Test
    public void weatherTabWithAnEmptyFeed() {
        // Served before the start, so even the first sync gets the empty list.
        server.put("weather", "[]");
        MainActivity activity = startApp();
        sync("weather");

        Fragment weather = openTab(activity, "Wetter");
        View overview = page(weather, WeatherOverviewFragment.class).getView();
        // With no city, the temperature stays empty and the city list below has no rows.
        assertEquals("", text(overview, R.id.fragment_weather_overview_temperature));
        weather.getView().findViewById(R.id.fragment_weather_city_button).performClick();
        settle(500);
        assertEquals(0, page(weather, WeatherCityFragment.class).getListView().getAdapter().getCount());
    }

    @Test
    public void socialPostsOfEachKindPullToRefreshAndDetailOverlay() throws Exception {
        MainActivity activity = startApp();
        sync("socialv2", "socialhead");

        Fragment social = openTab(activity, "Social");
        assertTrue(social instanceof SocialFragment);
        ListView list = social.getView().findViewById(R.id.list_view);
        List<View> rows = rows(list);
        // Three posts, each with a profile box and the station name. The first two use the common
        // picture view; the third uses a separate picture view for its kind.
        assertEquals(3, rows.size());
        String posts = rowTexts(list);
        assertTrue(posts, posts.contains("Heute live vom Stadtfest!") && posts.contains("Gleich: die Hits der 80er") && posts.contains("Backstage"));
        for (View row : rows) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.listitem_social_profile_box).getVisibility());
            assertTrue(texts(row).toString(), texts(row).contains("Radio SAW"));
        }
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.listitem_social_post_pic).getVisibility());
        assertEquals(View.VISIBLE, rows.get(1).findViewById(R.id.listitem_social_post_pic).getVisibility());
        assertEquals(View.VISIBLE, rows.get(2).findViewById(R.id.listitem_social_instagram_post_pic).getVisibility());

        // pull down from the top of the list
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) social.getView();
        long t = SystemClock.uptimeMillis();
        // A drag from y 20 down to 900 in steps of 40, with event time growing along with the
        // distance. It goes far past the distance at which the layout starts refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 900; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the spinner's view animation is ended as a frame would
        // end it; the layout then calls the app's refresh listener
        endSpinnerAnimation(swipe);
        assertTrue(runUntil(2000, () -> !swipe.isRefreshing()));
        // After the refresh, the list still holds the same three posts.
        assertEquals(3, list.getAdapter().getCount());

        // Clicking the second post shows the detail overlay and loads that post's link into its
        // web view.
        rows.get(1).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detail_overlay).getVisibility());
        WebView overlay = activity.findViewById(R.id.detail_overlay_webview);
        assertEquals("https://twitter.com/ExampleStation/status/1866000000000000702", shadowOf(overlay).getLastLoadedUrl());
    }

    @Test
    public void webPageTabLoadsItsUrlOrOpensTheBrowser() {
        MainActivity activity = startApp();
        Fragment page = openTab(activity, "Homepage");
        assertTrue(page instanceof WebviewWithControlsFragment);
        WebView webView = page.getView().findViewById(R.id.fragment_webview_webview);
        // The first tab's URL comes from the default tab configuration.
        assertEquals("http://127.0.0.1:18080/web/index.html", shadowOf(webView).getLastLoadedUrl());

        // The replacement configuration has three tabs. The two web page tabs differ in
        // openExtern: "0" loads inside the app, "1" hands the URL to the browser.
        server.put("tabconfig", "[{\"did\":\"1\",\"k1\":\"player\",\"k2\":\"player\",\"k3\":\"stream\",\"sort\":1,\"data\":{\"title\":\"Radio\"}},"
                + "{\"did\":\"13\",\"k1\":\"homepage\",\"k2\":\"webview\",\"k3\":\"http://127.0.0.1:18080/web/index.html\",\"sort\":13,\"data\":{\"title\":\"Homepage\",\"openExtern\":\"0\"}},"
                + "{\"did\":\"15\",\"k1\":\"shop\",\"k2\":\"webview\",\"k3\":\"http://127.0.0.1:18080/web/shop.html\",\"sort\":15,\"data\":{\"title\":\"Shop\",\"openExtern\":\"1\"}}]");
        sync("tabconfig");
        openTab(activity, "Shop");
        // Opening Shop starts a view intent for its URL instead of switching tabs.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull(browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/web/shop.html", browser.getDataString());
        // The current tab stays the one open before Shop was chosen.
        assertEquals("homepage", activity.getTabManagerHelper().tabManager.getCurrentTabName());
    }
}
