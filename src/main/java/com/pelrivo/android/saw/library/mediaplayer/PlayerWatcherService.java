/*
 * Detects when the app's task is removed. START_STICKY asks the system to restart the service if
 * it is killed. onTaskRemoved sets the static flag, cancels the media notification by its id and
 * stops the service.
 */
package com.pelrivo.android.saw.library.mediaplayer;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.pelrivo.android.saw.library.mediaplayer.notification.MediaNotification;

public class PlayerWatcherService extends Service {

    public static boolean isTaskRemoved;

    public PlayerWatcherService() {
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // The flag is cleared on every start, so it reflects only a removal since the last start.
        isTaskRemoved = false;
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        isTaskRemoved = true;
        NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancel(MediaNotification.getInstance().getNotficationID());
        try {
            stopService(new Intent(this, this.getClass()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass call is made only on API level 14 or higher.
        if (Build.VERSION.SDK_INT >= 14) {
            super.onTaskRemoved( rootIntent);
        }
    }
}
