/*
 * Drives the main activity under Robolectric to check the mini player, the popup player and the
 * sleep timer against what the local feed server answers. Each test starts the app, plays a stream
 * by tapping a view, and then waits on the Player singleton through the playing helper, which ties
 * a running service to a stream key. The two sleep-timer tests first call playAndOpenSleepTimer,
 * which clicks the timer toggle whose panel the later lookups expect to find. They follow the
 * timer through SleepTimerManager's state and Robolectric's shadow alarm manager, from start
 * through pause, cancel and the alarm firing.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.view.PopupPlayer;
import com.pelrivo.android.saw.library.podcast.ZPreferences;
import com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerManager;
import com.pelrivo.android.saw.library.sleeptimer.util.SleepTimerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Mini player, popup player (carousel, DAB/IP toggle, banner links) and the sleep timer. */
@RunWith(RobolectricTestRunner.class)
public class PlayersAndTimerTest extends ListeningTestBase {

    /**
     * True once the player service runs and its current data object carries the given key, checked
     * through runUntil with 8000 as its limit. A check of the key alone would also pass for a
     * stream that is selected but stopped.
     */
    private boolean playing(String key) {
        return runUntil(8000, () -> Player.getInstance().isServicePlaying() && key.equals(Player.getInstance().dataObject().getKey()));
    }

    /**
     * Reads the text of the view with the given id below root; the cast throws ClassCastException
     * if that id belongs to a view that is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view rather than from one container, so any view in the
     * activity's window can be read.
     */
    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void miniAndPopupPlayerShowAndControlTheStream() {
        MainActivity activity = startApp();
        View miniControl = activity.findViewById(R.id.mini_player_main_control);
        // the current stream's now-playing entry is shown before anything plays
        assertTrue(runUntil(6000, () -> "Sunny Day".equals(text(activity, R.id.mini_player_title))));
        // The subtitle is the artist of the now-playing entry the feed server builds for the key
        // saw, next to the title Sunny Day.
        assertEquals("The Examples", text(activity, R.id.mini_player_sub_title));
        // An activated control stands for the stopped state here: it turns off once the stream
        // plays and on again when the test stops playback at its end.
        assertTrue(miniControl.isActivated());

        // The mini control starts the selected stream, which must be saw for the following check
        // to pass.
        miniControl.performClick();
        assertTrue(playing("saw"));
        // The pause through play(200) comes before the activation check, because that state
        // follows the player rather than the click.
        play(200);
        assertFalse(miniControl.isActivated());

        // Tapping the mini player's body rather than its control opens the popup player.
        activity.findViewById(R.id.mini_player).performClick();
        PopupPlayer popup = activity.getPopupPlayer();
        assertTrue(popup.isShown());
        assertEquals("Sunny Day", text(popup, R.id.popup_player_title));
        assertEquals("Du hörst: Radio SAW", text(popup, R.id.popup_player_current_stream_header_text));
        // The feed server logs every request as "METHOD uri", and requested looks in that log for
        // the cover URL of the saw now-playing entry.
        assertTrue(runUntil(2000, () -> requested("GET /img/cover_saw.png")));
        // no DAB channel while online: the toggle stays locked on IP
        View dab = popup.findViewById(R.id.popup_player_ip_dab_toggle);
        dab.performClick();
        assertTrue(dab.isActivated());
        assertFalse(dab.isSelected());

        // the stream in the centre of the carousel plays on a tap
        RecyclerView carousel = popup.findViewById(R.id.popup_player_stream_carousel);
        // The item view at position 0 is fetched before the layout manager is asked for its centre
        // item.
        item(carousel, 0);
        int centre = ((CarouselLayoutManager) carousel.getLayoutManager()).getCenterItemPosition();
        String centreKey = Application.getInstance().getStreamList().get(centre).getKey();
        // The centre position indexes the application's stream list, and it must differ from saw
        // so that the tap below really changes the stream.
        assertNotEquals("saw", centreKey);
        item(carousel, centre).performClick();
        assertTrue(playing(centreKey));

        // banner links: saw://startstream/saw, then saw://opentab/weather
        assertTrue(runUntil(7000, () -> popup.findViewById(R.id.playerBanner).getVisibility() == View.VISIBLE
                && "saw://startstream/saw".equals(Player.getInstance().dataObject().getBannerURL())));
        // The first banner link starts saw, so playback switches back from the centre stream.
        popup.findViewById(R.id.playerBanner).performClick();
        assertTrue(playing("saw"));
        // The banner URL then changes by itself to the weather link, and the test waits for that
        // before it taps again.
        assertTrue(runUntil(7000, () -> "saw://opentab/weather".equals(Player.getInstance().dataObject().getBannerURL())));
        popup.findViewById(R.id.playerBanner).performClick();
        play(300);
        // After play(300), the weather link has switched the tab manager to the weather tab and
        // the popup is hidden.
        assertEquals("weather", activity.getTabManagerHelper().tabManager.getCurrentTabName());
        assertFalse(popup.isShown());

        // The click still reaches the popup's main control although the popup is no longer shown,
        // and it stops playback.
        popup.findViewById(R.id.popup_player_main_control).performClick();
        assertTrue(runUntil(3000, () -> !Player.getInstance().isServicePlaying()));
        assertTrue(miniControl.isActivated());
    }

    /** Plays the first stream of the radio grid and opens the popup player's sleep timer. */
    private PopupPlayer playAndOpenSleepTimer(MainActivity activity) {
        // Position 0 of the radio grid is the saw stream, as the playing check requires.
        item((RecyclerView) activity.findViewById(R.id.radio_recycle_view), 0).performClick();
        assertTrue(playing("saw"));
        PopupPlayer popup = activity.getPopupPlayer();
        // show opens the popup directly, so no mini player tap comes before the timer toggle.
        popup.show();
        popup.findViewById(R.id.popup_player_sleep_timer_toggle).performClick();
        return popup;
    }

    @Test
    public void sleepTimerCountsDownPausesAndItsAlarmStopsThePlayer() {
        MainActivity activity = startApp();
        PopupPlayer popup = playAndOpenSleepTimer(activity);
        View timer = popup.findViewById(R.id.popup_player_sleep_timer);
        assertEquals(View.VISIBLE, timer.getVisibility());
        NumberPicker minutes = timer.findViewById(R.id.sleep_timer_minutes);
        // Ten minutes is the picker's starting value; one minute keeps the expected remaining time
        // near 00:01:00.
        assertEquals(10, minutes.getValue());
        minutes.setValue(1);
        View start = timer.findViewById(R.id.sleep_timer_start_button);
        start.performClick();
        play(300);
        assertEquals(SleepTimerState.RUNNING, SleepTimerManager.getInstance().getState());
        assertEquals(View.VISIBLE, timer.findViewById(R.id.sleep_timer_running_time_box).getVisibility());
        String first = text(timer, R.id.sleep_timer_running_time);
        // The first reading may already be a second short, so both 00:01:00 and a 00:00:5x value
        // pass.
        assertTrue(first, first.startsWith("00:01:00") || first.startsWith("00:00:5"));
        play(2300);
        String later = text(timer, R.id.sleep_timer_running_time);
        // Times in HH:MM:SS form compare as strings in time order, so a smaller string shows that
        // the countdown moved.
        assertTrue(first + " " + later, later.compareTo(first) < 0);

        // On a running timer the start button pauses, and its label becomes the resume text.
        start.performClick();
        play(100);
        assertEquals(SleepTimerState.PAUSED, SleepTimerManager.getInstance().getState());
        assertEquals(activity.getString(R.string.sleep_timer_resume_button), text(timer, R.id.sleep_timer_start_button));
        String paused = text(timer, R.id.sleep_timer_running_time);
        play(1500);
        // The shown time must be the same after 1500 of play while paused.
        assertEquals(paused, text(timer, R.id.sleep_timer_running_time));
        start.performClick();
        // The resume shows as RUNNING straight after the click, without a play step.
        assertEquals(SleepTimerState.RUNNING, SleepTimerManager.getInstance().getState());

        // The shadow of the system alarm manager lets the test see and fire the alarm that the
        // timer schedules.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        timer.findViewById(R.id.sleep_timer_cancel_button).performClick();
        play(100);
        assertEquals(SleepTimerState.UNSET, SleepTimerManager.getInstance().getState());
        assertEquals(View.VISIBLE, timer.findViewById(R.id.sleep_timer_time_box).getVisibility());
        // A cancel returns the state to UNSET, shows the picker box again and leaves no alarm
        // scheduled.
        assertNull(alarms.peekNextScheduledAlarm());

        start.performClick();
        // a tap outside closes the timer; the player's timer button shows that one is set
        timer.performClick();
        assertTrue(popup.findViewById(R.id.popup_player_sleep_timer_toggle).isSelected());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The trigger time must lie more than 50,000 ms ahead, which a timer of at least one
        // minute, just started, satisfies.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() > 50_000);
        // the alarm goes off: SleepTimerBroadcastReceiver stops the player
        alarms.fireAlarm(alarm);
        // Firing that alarm stops the service, resets the manager to UNSET and clears the toggle's
        // selected state.
        assertTrue(runUntil(3000, () -> !Player.getInstance().isServicePlaying()));
        assertEquals(SleepTimerState.UNSET, SleepTimerManager.getInstance().getState());
        assertFalse(popup.findViewById(R.id.popup_player_sleep_timer_toggle).isSelected());

        // an alarm with no timer view listening (as after a process restart) still ends the timer
        start.performClick();
        // The listener is detached before the alarm fires, so the alarm must end the timer with no
        // timer view to notify.
        SleepTimerManager.getInstance().detachSleepTimerListener();
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        play(100);
        assertEquals(SleepTimerState.UNSET, SleepTimerManager.getInstance().getState());
    }

    @Test
    public void timerRunningOutWhileTheAppIsOpenStopsThePlayer() {
        MainActivity activity = startApp();
        PopupPlayer popup = playAndOpenSleepTimer(activity);
        View start = popup.findViewById(R.id.sleep_timer_start_button);
        start.performClick();
        // Two clicks start and then pause the timer, so the remaining time written to ZPreferences
        // next is the value the resume works from.
        start.performClick();
        assertEquals(SleepTimerState.PAUSED, SleepTimerManager.getInstance().getState());
        // paused with a second and a half left, then resumed: the timer's own countdown gets to zero
        // before the (inexact) alarm
        ZPreferences.with(activity).putLong(SleepTimerManager.SLEEP_TIMER_REMAINING_TIME, 1500);
        start.performClick();
        // With 1500 left, the countdown reaches zero within the 4000 limit and stops the player,
        // although the test never fires the alarm.
        assertTrue(runUntil(4000, () -> !Player.getInstance().isServicePlaying()));
        assertEquals(SleepTimerState.UNSET, SleepTimerManager.getInstance().getState());
    }
}
