/*
 * Robolectric tests for the car-facing media service, run against the app and the loopback feed
 * server started by the base classes. connectCar builds the service, registers its binder so that
 * a MediaBrowserCompat can connect, and keeps the service's session callback for driving playback.
 * Each test browses the root, presses car controls through that callback, then polls until the
 * controller's playback state and the metadata read from the session both show the expected
 * channel. The after-method disconnects the browser before destroying the service, and skips
 * either step when connectCar never set that field.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelrivo.automotiveutils.service.KonsoleAutoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The car host: it binds to the car service as a media browser and lists the channels; it plays
 * them through the service's media session callback, the calls the platform makes for the car's
 * play, search and skip buttons (Robolectric's media session does not carry controller calls over
 * to the session).
 */
@RunWith(RobolectricTestRunner.class)
public class CarServiceTest extends ListeningTestBase {

    private ServiceController<KonsoleAutoService> carService;
    private MediaBrowserCompat browser;
    private MediaControllerCompat car;
    /** the session callback the platform calls for the car's controls */
    private MediaSessionCompat.Callback controls;

    @After
    public void disconnectCar() {
        if (browser != null) browser.disconnect();
        if (carService != null) carService.destroy();
    }

    /** The car binds to the service as the system would: the service's own binder is handed over. */
    private void connectCar() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // create() runs the service's onCreate before onBind is called on it, so the binder is
        // taken from a fully created service.
        carService = Robolectric.buildService(KonsoleAutoService.class).create();
        ComponentName name = new ComponentName(app, KonsoleAutoService.class);
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setComponent(name);
        IBinder binder = carService.get().onBind(bind);
        // The shadow method is private, so it is reached by reflection; afterwards a bindService
        // for exactly this intent and component is answered with the service's real binder.
        Method set = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
                Intent.class, ComponentName.class, IBinder.class);
        set.setAccessible(true);
        set.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()), bind, name, binder);

        // A one-element array lets the anonymous callback hand its result to the polling lambda,
        // which can only capture effectively final locals.
        final boolean[] connected = {false};
        browser = new MediaBrowserCompat(app, name, new MediaBrowserCompat.ConnectionCallback() {
            @Override
            public void onConnected() {
                connected[0] = true;
            }
        }, null);
        browser.connect();
        // runUntil idles the main looper while it waits, so callbacks posted there, such as this
        // connection, can arrive during the wait.
        assertTrue(runUntil(3000, () -> connected[0]));
        // The session token is read only after onConnected has been seen, so the controller is
        // built after the browser reported the connection.
        car = new MediaControllerCompat(app, browser.getSessionToken());
        // The private field "sessionCallback" is read by name, so renaming it in the service
        // breaks every test here.
        controls = ReflectionHelpers.getField(carService.get(), "sessionCallback");
    }

    private List<MediaBrowserCompat.MediaItem> browse(String parentId) {
        final List<MediaBrowserCompat.MediaItem> children = new ArrayList<>();
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> items) {
                children.addAll(items);
            }
        });
        // Waits for a non-empty list, so a parent with no children fails this assertion after 3 s
        // instead of returning an empty list.
        assertTrue(runUntil(3000, () -> !children.isEmpty()));
        return children;
    }

    /**
     * The metadata the session publishes. Robolectric's framework MediaController does not carry it
     * over from the session, so it is read where the session keeps it.
     */
    private MediaMetadataCompat metadata() {
        MediaSessionCompat session = ReflectionHelpers.getField(carService.get(), "mediaSession");
        // Reaches into the session's internal fields mImpl and mMetadata by name; the result is
        // whatever metadata the session last stored, or null.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(session, "mImpl"), "mMetadata");
    }

    private boolean playsChannel(String name) {
        PlaybackStateCompat state = car.getPlaybackState();
        MediaMetadataCompat metadata = metadata();
        // The channel is matched on the album key because the title key carries the current song,
        // as title() and the first test show.
        return state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING
                && metadata != null && name.equals(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM));
    }

    private String title() {
        // Throws NullPointerException when no metadata is stored yet; the first test calls it only
        // after playsChannel has already held.
        return metadata().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
    }

    private static List<String> playerEvents() {
        List<String> events = new ArrayList<>();
        // Only messages logged under the tag "SawApplication" are collected, in the order
        // ShadowLog returns them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SawApplication")) events.add(item.msg);
        return events;
    }

    private static void setNetwork(boolean connected) {
        Application app = ApplicationProvider.getApplicationContext();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connectivity; the broadcast then reaches registered
        // receivers, and idling the main looper delivers it before returning.
        shadowOf(cm).setActiveNetworkInfo(connected ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED) : null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void carListsChannelsPlaysWithSongInfoSkipsAndSearches() throws Exception {
        startApp();
        // Set before the car connects, so the now-playing list already names Song A and Artist A
        // when playback starts.
        server.setNowPlaying("saw", "Song A", "Artist A", "http://127.0.0.1:18080/img/cover_a.png");
        connectCar();
        assertEquals("/", browser.getRoot());

        List<MediaBrowserCompat.MediaItem> channels = browse(browser.getRoot());
        assertEquals(2, channels.size());
        assertEquals("saw", channels.get(0).getMediaId());
        assertEquals("Radio SAW", channels.get(0).getDescription().getTitle().toString());
        assertTrue(channels.get(1).isPlayable());

        // Called on the callback directly, as the platform would for the car's play button.
        controls.onPlayFromMediaId("saw", null);
        assertTrue(runUntil(5000, () -> playsChannel("Radio SAW")));
        assertTrue(playerEvents().toString(), playerEvents().contains("onPlayerStartEvent saw"));
        // the song info of the now-playing list, asked for 3 s after the start
        assertTrue(runUntil(6000, () -> "Song A".equals(title())));
        assertEquals("Artist A", metadata().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));

        controls.onSkipToNext();
        assertTrue(runUntil(5000, () -> playsChannel("SAW 80er")));
        // Skipping from saw, the first root item, makes the item with queue id 1 active.
        assertEquals(1, car.getPlaybackState().getActiveQueueItemId());

        // The lowercase query is expected to lead back to Radio SAW.
        controls.onPlayFromSearch("radio saw", null);
        assertTrue(runUntil(5000, () -> playsChannel("Radio SAW")));
    }

    @Test
    public void channelLostWithTheNetworkPlaysAgainWhenItIsBack() throws Exception {
        startApp();
        connectCar();
        browse(browser.getRoot());
        controls.onPlayFromMediaId("saw", null);
        assertTrue(runUntil(5000, () -> playsChannel("Radio SAW")));

        // The network is reported gone and the server stopped before the skip, so loading the next
        // channel cannot succeed.
        setNetwork(false);
        server.stop();
        controls.onSkipToNext();
        // the load fails after the retries; the error is taken as the network loss
        assertTrue(fastForwardUntil(40000, 250, () -> car.getPlaybackState().getState() == PlaybackStateCompat.STATE_ERROR));
        // The error event names saw80er, the channel the skip moved to, not the one that was
        // playing.
        assertTrue(playerEvents().toString(), playerEvents().contains("onPlayerErrorEvent saw80er: Source error"));

        // The server is back before the network is reported up, so the next channel can load once
        // connectivity is announced.
        server.start();
        setNetwork(true);
        assertTrue(runUntil(5000, () -> playsChannel("SAW 80er")));
    }
}
