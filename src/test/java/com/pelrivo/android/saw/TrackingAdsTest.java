package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.taltator.addapptr.AATKit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking hooks (page views to the tracking SDK stand-in, the decorated live stream URL) and
 * the ads, asked of the ad SDK stand-in, which has none.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingAdsTest extends ListeningTestBase {

    /**
     * The latest matching page view, or null if none was tracked.
     */
    private static KruxEventAggregator.PageView lastPageView(String name) {
        KruxEventAggregator.PageView found = null;
        for (KruxEventAggregator.PageView view : KruxEventAggregator.getTrackedPageViews()) {
            if (name.equals(view.name)) found = view;
        }
        return found;
    }

    /** The views of the adapter's rows, as the list builds them. */
    private static List<View> rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        // A null convertView builds a fresh view for every position, not only the rows on screen.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    @Test
    public void pageViewsAreTrackedAndAdsAreAskedForButTheListsShowWithoutThem() {
        MainActivity activity = startApp();
        // the player banner: its placement's view in the popup player, with nothing in it
        int banner = Application.getInstance().getBannerPlacementId();
        // The banner's placement view hangs in the popup player's ad container.
        assertSame(activity.findViewById(R.id.popup_player_ad_container), AATKit.getPlacementView(banner).getParent());

        activity.getTabManagerHelper().tabManager.openTab("musicnews");
        play(800);
        KruxEventAggregator.PageView pageView = lastPageView("musicnews");
        assertEquals("init", pageView.pageAttributes.getString("_kpa_cpd_send"));
        assertEquals(activity.getString(R.string.cpd_kpa_domain), pageView.pageAttributes.getString("\u00a0_kpa_domain"));

        ListView list = activity.getTabManagerHelper().tabManager.getCurrentFragment().getView().findViewById(R.id.list_view);
        List<View> rows = rows(list);
        assertTrue(texts(rows.get(0)).contains("Neues Album angekündigt"));
        // after the last of the two news: the list ad's placement, empty
        View adView = AATKit.getPlacementView(AATKit.getPlacmentIdForName(activity.getString(R.string.musicNewsAdUnitID)));
        ViewGroup adRow = (ViewGroup) rows.get(2);
        // The list ad's placement view hangs in row 2's ad container.
        assertSame(adRow.findViewById(R.id.ad_listitem_container), adView.getParent());
        // The ad row shows no text, since the ad SDK returns no ad.
        assertTrue(texts(adRow).isEmpty());

        activity.getPopupPlayer().show();
        // Showing the popup player tracks a "player" page view.
        assertTrue(lastPageView("player") != null);
    }

    @Test
    public void liveStreamUrlIsDecoratedOnlyWithTrackingOn() {
        MainActivity activity = startApp();
        StreamDataObject stream = Application.getInstance().getCurrentStreamDataObject();
        // the listener id, as CPDHelper.setUserId stores the device's advertising id
        SettingsHelper.set(activity, "krux_uid", "lid-1");

        stream.play(activity);
        assertTrue(runUntil(8000, () -> Player.getInstance().isServicePlaying()));
        String plain = Player.getInstance().getService().getCurrentMediaInfos().getMediaUrl();
        // With tracking off, the stream URL has no query string at all.
        assertTrue(plain, !plain.contains("?"));
        // The stream stops, so the next play builds its URL again with tracking on.
        stream.stop(true);

        SettingsHelper.set(activity, "TRACKING_ENABLED", true);
        stream.play(activity);
        assertTrue(runUntil(8000, () -> Player.getInstance().isServicePlaying()));
        // Both parameters carry the stored listener id, appended to the plain URL.
        assertEquals(plain + "?listenerId=lid-1&aw_0_1st.kuid=lid-1", Player.getInstance().getService().getCurrentMediaInfos().getMediaUrl());
        // the stream start is a page view too
        assertTrue(lastPageView(stream.getName()) != null);
    }
}
