package com.pelrivo.android.saw;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.podcast.ListeningPreferences;
import com.pelrivo.android.saw.library.podcast.download.PodcastDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device's part for the listening tests. ExoPlayer plays the feed server's WAV (8 bit PCM)
 * without a decoder: its audio renderer hands the PCM straight to DefaultAudioSink, which writes it
 * into android.media.AudioTrack; RealTimeAudioTrack (a Robolectric shadow) plays it in real time.
 * ExoPlayer schedules its playback work on SystemClock.uptimeMillis, so the helpers below move the
 * clock while they wait.
 */
@Config(shadows = RealTimeAudioTrack.class)
public abstract class ListeningTestBase extends AppTestBase {

    /**
     * A device runs one process per app start; here all tests share one class loader. The two
     * process-wide caches that keep the first caller's Context (and with it that test's files and
     * preferences) start empty again, as in a new process.
     */
    @Before
    public void newProcess() throws Exception {
        ((Map<?, ?>) staticField(PodcastDownloadManager.class, "downloadTasks").get(null)).clear();
        // Both fields are found by name, so renaming either fails every listening test here with
        // NoSuchFieldException. The map is cleared in place, while methods goes back to null.
        staticField(ListeningPreferences.class, "methods").set(null, null);
    }

    @After
    public void stopPlayback() {
        // Without a service nothing was played, so there is nothing to stop.
        if (Player.getInstance().getService() != null) Player.getInstance().stop();
    }

    private static Field staticField(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // Both fields are private.
        field.setAccessible(true);
        return field;
    }

    /** Runs the app for the given real time; the clock moves with it so timers and the player work. */
    protected void play(long millis) {
        // The condition never holds, so the wait lasts the full time.
        runUntil(millis, () -> false);
    }

    /** Moves the clock fast (step per 5 ms real) until the condition holds or fakeMillis are over. */
    protected boolean fastForwardUntil(long fakeMillis, long step, BooleanSupplier condition) {
        // The limit counts fake clock time, e.g. fakeMillis 60,000 with step 1,000 gives at most
        // 60 steps and about 300 ms of real sleep.
        long start = SystemClock.uptimeMillis();
        while (SystemClock.uptimeMillis() - start < fakeMillis) {
            // Checked before each step, and once more after the loop, so a condition reached on
            // the last step still counts.
            if (condition.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(step, TimeUnit.MILLISECONDS);
            // The short real sleep lets work off the main looper run between clock steps.
            sleep(5);
        }
        return condition.getAsBoolean();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag for the caller; the sleep then ends early.
            Thread.currentThread().interrupt();
        }
    }

    /** The item view at the position of a recycler view, laid out as on a screen. */
    protected static View item(RecyclerView list, int position) {
        // An exact 1080×1920 measure and layout give the list a size, so it creates view holders.
        // A position that gets no view holder in that space makes the last line throw
        // NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the drawer entry with this title, as the user does. */
    protected void openDrawerTab(MainActivity activity, String title) {
        tapDrawerEntry(activity, title);
        play(800);
    }

    /** Taps row i of a list view as the list does. */
    protected static void tapRow(ListView list, int i) {
        // Unlike the content tests' tapRow, this one does not wait, so callers move the clock
        // themselves.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    protected static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    protected static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The network the device is on: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or -1 for none. */
    protected static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type leaves no active network; any other value becomes a connected
        // NetworkInfo with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
