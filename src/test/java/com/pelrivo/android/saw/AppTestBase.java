package com.pelrivo.android.saw;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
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

import feedserver.FeedServer;

/** Starts the feed server on loopback and the app from its manifest, as a device would. */
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {

    protected static final String APP_ID = "com.pelrivo.android.radiosaw";

    protected FeedServer server;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = new FeedServer(FeedServer.DEFAULT_PORT);
        server.start();
        bindPlayerService();
    }

    /**
     * The device's part: binding to the player service hands over the service's own binder. The
     * application is created lazily, so the binding is known before Application.onCreate binds.
     */
    protected static void bindPlayerService() throws Exception {
        ExoPlayerService service = new ExoPlayerService();
        ComponentName name = new ComponentName(APP_ID, ExoPlayerService.class.getName());
        Method set = ShadowInstrumentation.class.getDeclaredMethod("setComponentNameAndServiceForBindServiceForIntent",
                Intent.class, ComponentName.class, IBinder.class);
        set.setAccessible(true);
        set.invoke(Shadow.extract(InstrumentationRegistry.getInstrumentation()), new Intent().setComponent(name), name, service.onBind(null));
        Application app = ApplicationProvider.getApplicationContext();
        ServiceController.of(service, new Intent(app, ExoPlayerService.class)).create();
    }

    @After
    public void stopServer() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    protected MainActivity startApp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle(3000);
        return controller.get();
    }

    /** Runs the main looper and lets the background loads finish, for up to the given time. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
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

    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        }
        return out;
    }
}
