package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest extends AppTestBase {

    @Test
    public void streamFromGridPlays() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        MainActivity activity = startApp();
        RecyclerView grid = activity.findViewById(R.id.radio_recycle_view);
        System.out.println("GRID " + grid + " " + (grid == null ? -1 : grid.getChildCount()));
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        System.out.println("GRID children " + grid.getChildCount());
        grid.getChildAt(0).performClick();
        run(5000);
        System.out.println("REQ " + server.getRequests());
        System.out.println("PLAYING " + Player.getInstance().isPlaying() + " svc " + Player.getInstance().getService() + " " + Player.getInstance().isServicePlaying());
        assertTrue(Player.getInstance().isPlaying());
    }

    private void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        }
    }
}
