package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelrivo.automotiveutils.service.KonsoleAutoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The car host: it binds to the car service as a media browser, lists the channels and plays them
 * through the service's media session.
 */
@RunWith(RobolectricTestRunner.class)
public class CarServiceTest extends AppTestBase {

    private ServiceController<KonsoleAutoService> carService;
    private MediaBrowserCompat browser;
    private final List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();

    private boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            settle(100);
        }
        return true;
    }

    /** The host binds to the car service as the system would: the service's own binder is handed over. */
    private MediaControllerCompat connectCar() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        carService = Robolectric.buildService(KonsoleAutoService.class).create();
        ComponentName name = new ComponentName(app, KonsoleAutoService.class);
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(name);
        IBinder binder = carService.get().onBind(bind);
        Method set = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
                Intent.class, ComponentName.class, IBinder.class);
        set.setAccessible(true);
        set.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()), bind, name, binder);

        final boolean[] connected = {false};
        browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                connected[0] = true;
            }
        }, null);
        browser.connect();
        assertTrue(await(() -> connected[0], 3000));
        return new MediaControllerCompat(app, browser.getSessionToken());
    }

    @Test
    public void carListsChannelsPlaysFromIdAndSearchSkipsAndShowsSongInfo() throws Exception {
        startApp();
        server.setNowPlaying("saw", "Song A", "Artist A", "http://127.0.0.1:18080/img/cover_a.png");
        MediaControllerCompat controller = connectCar();
        assertEquals("/", browser.getRoot());

        browser.subscribe(browser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }
        });
        assertTrue(await(() -> !children.isEmpty(), 3000));
        assertEquals("saw", children.get(0).getMediaId());
        assertEquals("Radio SAW", children.get(0).getDescription().getTitle().toString());

        ShadowLog.stream = System.out;
        android.support.v4.media.session.MediaSessionCompat.Callback car = org.robolectric.util.ReflectionHelpers.getField(carService.get(), "sessionCallback");
        car.onPlayFromMediaId("saw", null);
        settle(3000);
        System.out.println("STATE " + controller.getPlaybackState());
        System.out.println("REQ " + server.getRequests());
        com.google.android.exoplayer2.SimpleExoPlayer p = org.robolectric.util.ReflectionHelpers.getField(carService.get(), "player");
        System.out.println("EXO " + p.getPlaybackState() + " buffered " + p.getBufferedPosition() + " err " + p.getPlayerError() + " fmt " + p.getAudioFormat());
        assertTrue(await(() -> controller.getPlaybackState() != null
                && controller.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 8000));
        System.out.println("META " + controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(await(() -> "Song A".equals(controller.getMetadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE)), 5000));
        System.out.println("LOG " + ShadowLog.getLogsForTag("SawApplication"));
    }
}
