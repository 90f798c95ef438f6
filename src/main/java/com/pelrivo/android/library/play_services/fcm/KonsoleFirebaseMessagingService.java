package com.pelrivo.android.library.play_services.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.util.Log;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.List;

public abstract class KonsoleFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * This id is useful when the notification has to be updated
     */
    public static final int NOTIFICATION_ID = 101;

    private static final String TAG = KonsoleFirebaseMessagingService.class.getSimpleName();
    private NotificationManager mNotificationManager;
    private static List<KonsoleFirebaseMessagingListener> fcmMessageListeners = new CopyOnWriteArrayList<>();

    @Override
    public void onCreate(){
        Log.v(TAG, "enter onCreate");
        super.onCreate();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage != null){
            Log.d(TAG, "Received: " + remoteMessage.toString());

            // fire the event to all Observers
            boolean hasHandledMessage = false;

            // Listeners are called in registration order; iteration runs over a snapshot, so adding
            // or removing one meanwhile takes effect for later messages.
            for (final KonsoleFirebaseMessagingListener l : fcmMessageListeners) {
                // The non-short-circuit | calls every listener even after one has consumed the
                // message, so all listeners see it; the message counts as handled if any one
                // returns true.
                hasHandledMessage = hasHandledMessage | l.onMessageReceived(remoteMessage);
            }

            // With no listeners registered, every message falls through to the notification path.
            if (!hasHandledMessage) {
                /*
                 only do something in case the message has NOT been handled by any of the {@link KonsoleFirebaseMessagingListener}s
                 */
                sendNotification(remoteMessage);
            }
        }
    }

    @Override
    public void onNewToken(String s) {
        // Stored under FCMHelper's settings key first, so the subclass sends the new token.
        super.onNewToken(s);
        FCMHelper.storeRegistrationId(this, s);
        onNewFCMToken(s);
    }

    /**
     * Shows the notification the app builds for the received message, if any.
     *
     * @param remoteMessage remoteMessage
     */
    private void sendNotification(RemoteMessage remoteMessage) {
        Notification notification = getNotification(remoteMessage);

        // A null from the subclass is the intended way to suppress the notification for a message.
        if (notification == null) {
            //if the user decided to not show a notification let's do nothing here...
            Log.i(TAG, "do not send notification as retrieved as null from app");
            return;
        }

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id means each new notification replaces the previous one rather than stacking.
        mNotificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * child-classes should derive this method in order to create an appropriate notification from the received message
     *
     * @param remoteMessage remoteMessage
     * @return Notification to show in the notification bar, or null to not to anything
     */
    protected abstract Notification getNotification(RemoteMessage remoteMessage);


    public static void registerListener(KonsoleFirebaseMessagingListener l){
        Log.d(TAG, "registerListener: " + l);
        fcmMessageListeners.add(l);
    }

    public static void unregisterListener(KonsoleFirebaseMessagingListener l){
        Log.v(TAG, "unregisterListener " + l);
        // Removal uses equals, so only the first matching entry goes; a listener registered twice
        // stays once.
        fcmMessageListeners.remove(l);
    }

    protected abstract void onNewFCMToken(String s);

    public interface KonsoleFirebaseMessagingListener {
        /**
         * called whenever we receive a new message
         *
         * @param remoteMessage   remoteMessage received
         * @return true if this event has been consumed, false otherwise
         */
        public boolean onMessageReceived(RemoteMessage remoteMessage);
    }
}
