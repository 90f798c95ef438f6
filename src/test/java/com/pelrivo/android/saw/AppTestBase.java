package com.pelrivo.android.saw;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.media.library.service.ExoPlayerService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import consentserver.ConsentServer;
import feedserver.FeedServer;

/**
 * Starts the feed server on loopback (and the consent settings server where a test asks for it) and the app from its
 * manifest, as a device would.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    /**
     * The player service's component name is built with this package, so it must match the package
     * the app binds to.
     */
    protected static final String APP_ID = "com.pelrivo.android.radiosaw";

    protected FeedServer server;
    protected ActivityController<MainActivity> controller;
    protected final ConsentServer consentServer = new ConsentServer();

    /** Whether the consent settings server runs before the app starts. */
    protected boolean consentServerUp() {
        return false;
    }

    @Before
    public void startServer() throws Exception {
        // The consent server starts before the feed server and the app, so its settings are
        // reachable from the first request.
        if (consentServerUp()) consentServer.start();
        server = new FeedServer(FeedServer.DEFAULT_PORT);
        server.start();
        // The binding has to be registered before startApp builds the activity. Otherwise the
        // lazily created application's bind finds no service.
        bindPlayerService();
    }

    /**
     * The device's part: binding to the player service hands over the service's own binder. The
     * application is created lazily, so the binding is known before Application.onCreate binds.
     */
    protected static void bindPlayerService() throws Exception {
        ExoPlayerService service = new ExoPlayerService();
        ComponentName name = new ComponentName(APP_ID, ExoPlayerService.class.getName());
        // This is reached by reflection with setAccessible because the method is not public.
        Method set = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
                Intent.class, ComponentName.class, IBinder.class);
        set.setAccessible(true);
        set.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()), new Intent().setComponent(name), name, service.onBind(null));
        Application app = ApplicationProvider.getApplicationContext();
        // create() runs the service's onCreate after its binder has been handed over.
        ServiceController.of(service, new Intent(app, ExoPlayerService.class)).create();
    }

    @After
    public void stopServer() {
        // The activity is torn down in lifecycle order. controller stays null when the test never
        // called startApp.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
        consentServer.stop();
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // This gives the startup loads 3000 ms of real time.
        settle(3000);
        return controller.get();
    }

    /** Runs the main looper and lets the background loads finish, for up to the given time. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The deadline is wall-clock time. idleMainLooper runs only the tasks already due, and the
        // 50 ms sleep lets background threads progress. An interrupt returns early and skips the
        // final idle.
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs until the condition holds or the time is over, settling as settle does. */
    protected boolean await(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // A condition that already holds returns true at once. Otherwise the total wait can
            // overrun millis by up to one 100 ms settle.
            if (System.currentTimeMillis() > end) return false;
            settle(100);
        }
        return true;
    }

    /**
     * Runs the main looper with its clock moving on (delayed messages, the player) until the
     * condition holds or the real time is over.
     */
    protected boolean runUntil(long realMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + realMillis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) return true;
            // Each pass moves the looper clock 20 ms but sleeps only 10 ms, so the looper clock
            // runs at most about twice as fast as real time. For example, 5000 ms real gives at
            // most about 10 s on the looper.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        // The condition is checked once more after the deadline, so a condition met during the
        // last step still counts.
        return condition.getAsBoolean();
    }

    protected boolean requested(String part) {
        // This is a substring match against every request the feed server has recorded.
        for (String request : server.getRequests()) if (request.contains(part)) return true;
        return false;
    }

    /** Taps the drawer entry with this title, as the user does. */
    protected static void tapDrawerEntry(MainActivity activity, String title) {
        LinearLayout menu = activity.findViewById(R.id.drawer_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // An entry matches when any one of its texts equals the title exactly.
            if (texts(menu.getChildAt(i)).contains(title)) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + title + " in " + texts(menu));
    }

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // The TextView check comes first, so a Button is read as a text and not walked as a group.
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            // Empty texts are left out.
            if (t != null && t.length() > 0) out.add(t.toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }
}
