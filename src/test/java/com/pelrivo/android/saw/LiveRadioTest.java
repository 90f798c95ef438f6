package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.notification.MediaNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LiveRadioTest extends ListeningTestBase {

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        MainActivity activity = startApp();
        RecyclerView grid = activity.findViewById(R.id.radio_recycle_view);
        item(grid, 0).performClick();
        play(100);
        java.lang.reflect.Field f = com.pelrivo.media.library.service.ExoPlayerService.class.getDeclaredField("player");
        f.setAccessible(true);
        com.google.android.exoplayer2.SimpleExoPlayer p = (com.google.android.exoplayer2.SimpleExoPlayer) f.get(Player.getInstance().getService());
        p.addAnalyticsListener(new com.google.android.exoplayer2.util.EventLogger(null));
        boolean ok = playUntil(8000, () -> Player.getInstance().isPlaying());
        System.out.println("XX PLAYING " + ok + " pos " + Player.getInstance().getPosition());
        play(2000);
        System.out.println("XX pos " + Player.getInstance().getPosition() + " title " + Player.getInstance().dataObject().getTitle() + " / " + Player.getInstance().dataObject().getSubTitle());
        Notification n = notifications().getNotification(1);
        System.out.println("XX notif " + n + " " + (n == null ? "" : n.extras + " actions " + (n.actions == null ? 0 : n.actions.length)));
        server.setNowPlaying("saw", "Second Song", "Other Band", server.getBaseUrl() + "/img/cover2.png");
        play(6000);
        System.out.println("XX title " + Player.getInstance().dataObject().getTitle() + " / " + Player.getInstance().dataObject().getSubTitle());
        n = notifications().getNotification(1);
        System.out.println("XX notif " + (n == null ? "" : n.extras.getString(Notification.EXTRA_TITLE) + " " + n.extras.get(Notification.EXTRA_TEXT)));
        System.out.println("XX REQ " + server.getRequests());
        item(grid, 1).performClick();
        ok = playUntil(8000, () -> Player.getInstance().isPlaying() && "saw80er".equals(Player.getInstance().dataObject().getKey()));
        System.out.println("XX switched " + ok + " " + Player.getInstance().dataObject().getKey());
        n = notifications().getNotification(1);
        n.actions[0].actionIntent.send();
        play(1000);
        System.out.println("XX after stop action playing " + Player.getInstance().isPlaying() + " svc " + Player.getInstance().isServicePlaying());
        server.stop();
        item(grid, 0).performClick();
        long t = System.currentTimeMillis();
        fastForwardUntil(400000, 500, () -> false);
        System.out.println("XX dead url after " + (System.currentTimeMillis() - t) + " playing " + Player.getInstance().isPlaying() + " buffering " + Player.getInstance().isPreparing());
    }
}
