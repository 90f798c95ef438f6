package com.pelrivo.android.saw;

import android.app.NotificationManager;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.pelrivo.android.saw.library.mediaplayer.Player;

import org.junit.After;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for the listening tests. ExoPlayer plays the feed server's WAV (8 bit PCM)
 * without a decoder: its audio renderer hands the PCM straight to DefaultAudioSink, which writes it
 * into android.media.AudioTrack; RealTimeAudioTrack (a Robolectric shadow) plays it in real time.
 * ExoPlayer schedules its playback work on SystemClock.uptimeMillis, so the helpers below move the
 * clock while they wait.
 */
@Config(shadows = RealTimeAudioTrack.class)
public abstract class ListeningTestBase extends AppTestBase {

    @After
    public void stopPlayback() {
        try {
            if (Player.getInstance().getService() != null) Player.getInstance().stop();
        } catch (RuntimeException ignored) {
            // the app is gone already
        }
    }

    /** Runs the app for the given real time; the clock moves with it so timers and the player work. */
    protected void play(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            sleep(10);
        }
    }

    /** Runs until the condition holds or the real time is over. */
    protected boolean playUntil(long millis, java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            sleep(10);
        }
        return condition.getAsBoolean();
    }

    /** Moves the clock fast (fakeStep per real 5 ms) until the condition holds or fakeMillis are over. */
    protected boolean fastForwardUntil(long fakeMillis, long fakeStep, java.util.function.BooleanSupplier condition) {
        long start = SystemClock.uptimeMillis();
        while (SystemClock.uptimeMillis() - start < fakeMillis) {
            if (condition.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(fakeStep, TimeUnit.MILLISECONDS);
            sleep(5);
        }
        return condition.getAsBoolean();
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Lays a recycler view out so that its items exist, as on a screen. */
    protected static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    protected static View item(RecyclerView list, int position) {
        layout(list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
