/*
 * Opens the podcast tab of the running app, picks an episode and checks how the popup player
 * plays, seeks, saves and skips it. The episodes come from the feed server as 30-second WAV files
 * that answer byte ranges. The playing helper ties the running service to an episode's internal
 * id. seconds reads the player's position in whole seconds, and both the seek checks and the
 * resume check use it.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.view.PopupPlayer;
import com.pelrivo.android.saw.library.podcast.ListeningPreferences;
import com.pelrivo.android.saw.library.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Podcast overview, detail and an episode in the popup player. */
@RunWith(RobolectricTestRunner.class)
public class PodcastTest extends ListeningTestBase {

    /**
     * True once the service runs with the episode whose internal id matches, checked through
     * runUntil with 8000 as its limit.
     */
    private boolean playing(String episode) {
        return runUntil(8000, () -> Player.getInstance().isServicePlaying()
                && episode.equals(Player.getInstance().dataObject().getInternalId()));
    }

    private static long seconds() {
        // getPosition counts milliseconds; dividing by 1000 gives whole seconds to compare with
        // the seek bar's progress.
        return Player.getInstance().getPosition() / 1000;
    }

    @Test
    public void episodePlaysSeeksAndResumesWhereItStopped() throws Exception {
        MainActivity activity = startApp();
        openDrawerTab(activity, "Podcasts");
        ListView overview = activity.getTabManagerHelper().tabManager.getCurrentFragment().getView().findViewById(R.id.list_view);
        // The overview lists two podcasts, and the texts of the first row include SAW Talk.
        assertEquals(2, overview.getAdapter().getCount());
        assertTrue(texts(overview.getAdapter().getView(0, null, overview)).contains("SAW Talk"));

        tapRow(overview, 0);
        play(1500);
        ListView detail = activity.getTabManagerHelper().tabManager.getCurrentFragment().getView().findViewById(R.id.list_view);
        // Tapping the first podcast opens its detail list of four rows, with the episode title on
        // row 1.
        assertEquals(4, detail.getAdapter().getCount());
        assertTrue(texts(detail.getAdapter().getView(1, null, detail)).contains("Folge 3: Die Bürgermeisterin"));

        tapRow(detail, 1);
        assertTrue(playing("1001"));
        // The episode with id 1001 is fetched from /podcast/1001.mp3 on the feed server.
        assertTrue(requested("GET /podcast/1001.mp3"));
        PopupPlayer popup = activity.getPopupPlayer();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.popup_player_podcast_details_box).getVisibility());
        SeekBar seekBar = popup.findViewById(R.id.popup_player_seekBar);
        assertTrue(runUntil(4000, () -> seekBar.getProgress() >= 2));
        // Each server episode is 30 seconds long (240,000 bytes at 8000 bytes a second), so the
        // bar's maximum is 30 and its progress counts seconds.
        assertEquals(30, seekBar.getMax());

        // dragging the seek bar seeks the player; the bar goes on from there
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        // The listener is driven by hand in the order of a real drag: start tracking, a change to
        // 20 from the user, then stop tracking.
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(20);
        drag.onProgressChanged(seekBar, 20, true);
        drag.onStopTrackingTouch(seekBar);
        assertTrue(runUntil(3000, () -> Player.getInstance().isServicePlaying() && seconds() >= 20 && seekBar.getProgress() >= 20));
        // the time labels count seconds
        assertEquals("01:30", Date.getTime(90));
        popup.findViewById(R.id.popup_player_30s_back).performClick();
        // Thirty seconds back from about 20 must put both the player and the bar below 5.
        boolean back = runUntil(3000, () -> seconds() < 5 && seekBar.getProgress() < 5);
        assertTrue(seconds() + " s, bar " + seekBar.getProgress(), back);

        // stopping saves the position, playing again starts there
        play(2500);
        popup.findViewById(R.id.popup_player_main_control).performClick();
        assertTrue(runUntil(3000, () -> !Player.getInstance().isServicePlaying()));
        // The position saved for item 1001 is compared with seconds, and after the 2500 of play it
        // must be at least 2.
        int saved = ListeningPreferences.with(activity).getItemById(1001).getPosition();
        assertTrue("saved " + saved, saved >= 2);
        popup.findViewById(R.id.popup_player_main_control).performClick();
        assertTrue(playing("1001"));
        assertTrue(seconds() >= saved);

        // next (here through the notification's button) and previous; there is none before the first
        Notification notification = notifications().getNotification(1);
        // Notification 1 has three actions, and the third, Skip Forward, is fired through its
        // PendingIntent.
        assertEquals(3, notification.actions.length);
        assertEquals("Skip Forward", notification.actions[2].title.toString());
        notification.actions[2].actionIntent.send();
        assertTrue(playing("1002"));
        popup.findViewById(R.id.popup_player_skip_back).performClick();
        assertTrue(playing("1001"));
        popup.findViewById(R.id.popup_player_skip_back).performClick();
        play(1000);
        // A skip back on the first episode leaves 1001 as the current episode.
        assertEquals("1001", Player.getInstance().dataObject().getInternalId());
    }
}
