/*
 * Tests live radio end to end: stream grid taps, the mini player control, the media notification's
 * actions, quality selection by network and setting, retries, autostart and the now-playing poll.
 * start launches the app and registers one Listener for stream start, stop and error events. The
 * Listener appends entries such as "start saw" to the shared events list, which is cleared after
 * registration. playing waits up to 8 s for the player service to play a given key. The network
 * helper and the feed server set the conditions, and the server's request log shows which stream
 * URL was chosen.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamError;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStart;
import com.pelrivo.android.saw.library.mediaplayer.listener.interfaces.OnStreamStop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Live radio from the stream grid, its media notification and the now-playing poll. */
@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest extends ListeningTestBase {

    /** What StreamStateListener reports, as "start saw", "stop saw", "error saw". */
    private final List<String> events = new ArrayList<>();

    /**
     * Registers after startApp and clears events afterwards, so the list holds only what the test
     * itself causes.
     */
    private MainActivity start() {
        MainActivity activity = startApp();
        Listener listener = new Listener();
        Player.getInstance().registerForStreamStart(listener, null);
        Player.getInstance().registerForStreamStop(listener, null);
        Player.getInstance().registerForStreamError(listener, null);
        events.clear();
        return activity;
    }

    /**
     * A failed start adds no entry to the events list.
     */
    private class Listener implements OnStreamStart, OnStreamStop, OnStreamError {
        @Override
        public void onStreamStart(PlayableDataObject dataObject) {
            events.add("start " + dataObject.getKey());
        }

        @Override
        public void onStreamStopped(PlayableDataObject dataObject, boolean fromUser) {
            events.add("stop " + dataObject.getKey());
        }

        @Override
        public void onStreamError(PlayableDataObject dataObject, String message, Throwable error) {
            events.add("error " + dataObject.getKey());
        }

        @Override
        public void onStreamStartFailed(PlayableDataObject dataObject) {
        }
    }

    private boolean playing(String key) {
        return runUntil(8000, () -> Player.getInstance().isServicePlaying() && key.equals(Player.getInstance().dataObject().getKey()));
    }

    @Test
    public void gridStartsSwitchesAndStopsTheLiveStream() {
        MainActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.radio_recycle_view);

        // Tapping the first grid item starts the "saw" stream.
        item(grid, 0).performClick();
        assertTrue(playing("saw"));
        // off WLAN with "high quality only in WLAN" (the default) the low quality URL plays
        assertTrue(server.getRequests().toString(), requested("GET /stream/saw_lq.mp3"));

        // Tapping another item switches streams, so "saw" must have stopped.
        item(grid, 1).performClick();
        assertTrue(playing("saw80er"));
        assertTrue(requested("GET /stream/saw80er_lq.mp3"));

        // containsAll checks only that the four events occurred, not their order.
        activity.findViewById(R.id.mini_player_main_control).performClick();
        assertTrue(runUntil(3000, () -> !Player.getInstance().isServicePlaying()));
        assertTrue(events.toString(), events.containsAll(List.of("start saw", "stop saw", "start saw80er", "stop saw80er")));
    }

    @Test
    public void qualityFollowsWlanAndTheSetting() {
        MainActivity activity = start();
        RecyclerView grid = activity.findViewById(R.id.radio_recycle_view);

        // On WLAN the high-quality URL plays (no _lq suffix); on mobile data, turning the setting
        // off gives high quality as well.
        network(ConnectivityManager.TYPE_WIFI);
        item(grid, 0).performClick();
        assertTrue(playing("saw"));
        assertTrue(requested("GET /stream/saw.mp3"));

        network(ConnectivityManager.TYPE_MOBILE);
        SettingsHelper.set(activity, "HQ_STREAM_ONLY_IN_WLAN", false);
        item(grid, 1).performClick();
        assertTrue(playing("saw80er"));
        assertTrue(requested("GET /stream/saw80er.mp3"));
    }

    @Test
    public void deadStreamIsReportedAsErrorAfterTheRetries() {
        MainActivity activity = start();
        View control = activity.findViewById(R.id.mini_player_main_control);
        server.stop();

        item((RecyclerView) activity.findViewById(R.id.radio_recycle_view), 0).performClick();
        // ten reconnects five seconds apart, then the error
        assertTrue(fastForwardUntil(600_000, 500, () -> events.contains("error saw")));
        assertFalse(Player.getInstance().isServicePlaying());
        assertTrue(control.isActivated());
    }

    @Test
    public void withoutNetworkNothingStartsAndTheUserIsTold() {
        MainActivity activity = start();
        // -1 removes the active network altogether.
        network(-1);

        item((RecyclerView) activity.findViewById(R.id.radio_recycle_view), 0).performClick();
        play(500);
        assertEquals(activity.getString(R.string.dialog_message_no_internet_available), dialogMessage());
        // No stream URL of any quality may have been requested.
        assertFalse(requested("/stream/"));
    }

    @Test
    public void autostartPlaysTheLastStreamAtTheNextStart() {
        MainActivity activity = start();
        item((RecyclerView) activity.findViewById(R.id.radio_recycle_view), 1).performClick();
        assertTrue(playing("saw80er"));
        // Playback is stopped before autostart is switched on, so the new start must pick the
        // stream from the stored last stream.
        Player.getInstance().dataObject().stop(true);
        SettingsHelper.set(activity, "AUTO_START_STREAM", true);

        // A new activity in the same process counts as the next app start.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(playing("saw80er"));
    }

    @Test
    public void notificationShowsTheStreamAndItsButtonsStopAndPlay() throws Exception {
        MainActivity activity = start();
        item((RecyclerView) activity.findViewById(R.id.radio_recycle_view), 0).performClick();
        assertTrue(playing("saw"));

        // While playing, notification 1 carries one "Stop" action and is ongoing.
        Notification notification = notifications().getNotification(1);
        assertNotNull(notification);
        assertEquals("Stop", notification.actions[0].title.toString());
        assertEquals(1, notification.actions.length);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Firing the Stop action's PendingIntent stops playback, and the same notification then
        // offers "Play", which restarts the stream.
        notification.actions[0].actionIntent.send();
        assertTrue(runUntil(3000, () -> !Player.getInstance().isServicePlaying()));
        notification = notifications().getNotification(1);
        assertEquals("Play", notification.actions[0].title.toString());

        notification.actions[0].actionIntent.send();
        assertTrue(playing("saw"));
    }

    @Test
    public void nowPlayingPollUpdatesPlayersAndNotification() {
        MainActivity activity = start();
        item((RecyclerView) activity.findViewById(R.id.radio_recycle_view), 0).performClick();
        assertTrue(playing("saw"));
        TextView title = activity.findViewById(R.id.mini_player_title);
        // The title shown first comes from the server's initial now-playing data.
        assertTrue(runUntil(6000, () -> "Sunny Day".contentEquals(title.getText())));

        // After the server's data changes, the poll must update the mini player, the popup player
        // and the notification within 8 s, and fetch the new cover.
        server.setNowPlaying("saw", "Second Song", "Other Band", server.getBaseUrl() + "/img/cover_second.png");
        assertTrue(runUntil(8000, () -> "Second Song".contentEquals(title.getText())));
        assertEquals("Other Band", ((TextView) activity.findViewById(R.id.mini_player_sub_title)).getText().toString());
        assertEquals("Second Song", ((TextView) activity.findViewById(R.id.popup_player_title)).getText().toString());
        Notification notification = notifications().getNotification(1);
        assertEquals("Second Song", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Other Band", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(runUntil(2000, () -> requested("GET /img/cover_second.png")));
    }
}
