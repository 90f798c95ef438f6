/*
 * Hands push messages and new tokens straight to FcmIntentService and checks the outcome: a
 * notification whose intent opens MainActivity with the message's tablink, a dialog when the
 * activity is in front, nothing when push is off, and token registrations sent to the feed server.
 * Two Robolectric shadows replace the platform parts: one reports Play services as available, the
 * other builds a FirebaseInstanceId without Firebase being set up and answers token requests with
 * HOST_TOKEN. A background message is followed by building the activity from the notification's
 * saved intent, the same intent a tap on the notification delivers.
 */
package com.pelrivo.android.saw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.play_services.fcm.KonsoleFirebaseMessagingService;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.fcm.FcmIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import feedserver.FeedServer;

/**
 * Push messages as Firebase hands them to FcmIntentService, and the registration token as Firebase
 * hands it to the app. The host's part: Play services are present and Firebase answers the token
 * request with {@link #HOST_TOKEN} (the two shadows below).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushTest.ShadowPlayServices.class, PushTest.ShadowInstanceId.class})
public class PushTest extends AppTestBase {

    // The token the registration test expects as pushkey in the first registration after the
    // start.
    static final String HOST_TOKEN = "host-token-1";

    /** The device has Play services. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Returning SUCCESS means any availability check in the app sees Play services as
            // present.
            return ConnectionResult.SUCCESS;
        }
    }

    /** Firebase's instance id: the token request answers with the host's token. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowInstanceId {
        /**
         * Created on the first call and then kept, so every getInstance call returns the same
         * object.
         */
        private static FirebaseInstanceId instance;

        @Implementation
        protected static FirebaseInstanceId getInstance() throws Exception {
            if (instance == null) {
                // Firebase itself is not set up on this host (no Firebase options): the instance is
                // made without its constructor and answers through this shadow
                java.lang.reflect.Field unsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
                unsafe.setAccessible(true);
                // allocateInstance gives an object whose fields all hold their defaults, with no
                // constructor run.
                instance = (FirebaseInstanceId) ((sun.misc.Unsafe) unsafe.get(null)).allocateInstance(FirebaseInstanceId.class);
                // The shadow stored in the __robo_data__ field ties this instance to
                // ShadowInstanceId, so its instrumented methods such as getInstanceId are answered
                // here.
                org.robolectric.util.ReflectionHelpers.setField(instance, "__robo_data__", new ShadowInstanceId());
            }
            return instance;
        }

        @Implementation
        protected Task<InstanceIdResult> getInstanceId() {
            // Tasks.forResult gives a task that is already complete, so listeners the app attaches
            // receive the token without waiting.
            return Tasks.forResult(new InstanceIdResult() {
                @Override
                public String getId() {
                    return "host-instance";
                }

                @Override
                public String getToken() {
                    return HOST_TOKEN;
                }
            });
        }
    }

    private static RemoteMessage message(String tablink) {
        // Builds a data message with title, message and tablink; tablink is either a tab name or a
        // web address, the two cases the tests below cover.
        return new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("title", "Gewinnspiel")
                .addData("message", "Jetzt mitmachen!")
                .addData("tablink", tablink)
                .build();
    }

    private static FcmIntentService pushService() {
        // Each call builds and creates a new service instance, and the tests call
        // onMessageReceived or onNewToken on it directly.
        return Robolectric.buildService(FcmIntentService.class).create().get();
    }

    private static Notification postedNotification() {
        Application app = ApplicationProvider.getApplicationContext();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The lookup uses the service's notification id; null means nothing was posted, and the
        // foreground and disabled tests rely on that.
        return shadowOf(nm).getNotification(KonsoleFirebaseMessagingService.NOTIFICATION_ID);
    }

    @Test
    public void messageInBackgroundNotifiesAndOpeningItShowsMessageAndTab() {
        pushService().onMessageReceived(message("events"));

        Notification notification = postedNotification();
        assertNotNull(notification);
        // getSavedIntent reads the intent wrapped by the PendingIntent without sending it.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("events", opened.getStringExtra("tablink"));

        // Building the activity with that intent, rather than using startApp, is what a tap on the
        // notification does.
        controller = Robolectric.buildActivity(MainActivity.class, opened).setup();
        // settle lets the start finish before the dialog and the current tab are checked.
        settle(3000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Jetzt mitmachen!", shadowOf(dialog).getMessage().toString());
        assertEquals("events", controller.get().getTabManagerHelper().tabManager.getCurrentTabName());
    }

    @Test
    public void messageWithWebLinkOpensBrowser() {
        pushService().onMessageReceived(message("http://127.0.0.1:18080/web/aktion.html"));
        Intent opened = shadowOf(postedNotification().contentIntent).getSavedIntent();

        controller = Robolectric.buildActivity(MainActivity.class, opened).setup();
        settle(3000);
        // The browser intent is recorded on the application, so it is read there and not from the
        // activity.
        Intent browser = shadowOf((Application) ApplicationProvider.getApplicationContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/web/aktion.html", browser.getDataString());
    }

    @Test
    public void messageInForegroundIsShownByActivityAndOkFollowsTab() {
        MainActivity activity = startApp();
        pushService().onMessageReceived(message("events"));
        // Idling the main looper delivers to the running activity whatever the service posted.
        ShadowLooper.idleMainLooper();

        // With the activity in front no notification is posted; a dialog takes its place, and its
        // OK button switches to the linked tab.
        assertNull(postedNotification());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gewinnspiel", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(200);
        assertEquals("events", activity.getTabManagerHelper().tabManager.getCurrentTabName());
    }

    @Test
    public void messageWithPushDisabledShowsNothing() {
        // The setting is written before the service runs, so the message is dropped and no
        // notification appears.
        SettingsHelper.set(ApplicationProvider.getApplicationContext(), "PUSH_ENABLED", false);
        pushService().onMessageReceived(message("events"));
        assertNull(postedNotification());
    }

    @Test
    public void startRegistersHostTokenAndNewTokenIsSentOnce() throws Exception {
        startApp();
        // Registration happens asynchronously, so await polls the server's log for up to 5
        // seconds.
        assertTrue(await(() -> !server.getPushRegistrations().isEmpty(), 5000));
        FeedServer.Received first = server.getPushRegistrations().get(0);
        assertEquals(HOST_TOKEN, first.fields.get("pushkey"));
        // reg_main is 1 while push is enabled; the settings test sees 0 after switching push off.
        assertEquals("1", first.fields.get("reg_main"));

        // Clearing the log keeps the start's registration out of what onNewToken is checked for.
        server.clearRecorded();
        pushService().onNewToken("token-2");
        assertTrue(await(() -> !server.getPushRegistrations().isEmpty(), 5000));
        // The extra wait gives a second registration time to arrive, so the size check can catch a
        // duplicate send.
        Thread.sleep(500);
        List<FeedServer.Received> sent = server.getPushRegistrations();
        assertEquals(sent.toString(), 1, sent.size());
        assertEquals("token-2", sent.get(0).fields.get("pushkey"));
    }
}
