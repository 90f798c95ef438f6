/*
 * Builds the notification for each incoming FCM data message and reports token changes to the
 * backend. getNotification first checks the stored push setting. If the user disabled push, it
 * re-sends the disabled state and returns null instead of a notification. Otherwise every data
 * entry is copied into a MainActivity intent wrapped in a PendingIntent opened on tap, and the
 * title and text come from the same data map. onNewFCMToken re-sends the user's current enabled
 * choice whenever a new token arrives.
 */
package com.pelrivo.android.saw.library.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.play_services.fcm.KonsoleFirebaseMessagingService;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.fragment.SettingsFragment;

import java.util.Map;

public class FcmIntentService extends KonsoleFirebaseMessagingService {
	
	private static final String TAG = FcmIntentService.class.getSimpleName();
	/**
	 * Keys looked up in the message data map; the same keys reach MainActivity as intent extras.
	 */
	public static final String BUNDLE_EXTRA_KEY_TITLE = "title";
	public static final String BUNDLE_EXTRA_KEY_BODY = "body";
	public static final String BUNDLE_EXTRA_KEY_TABLINK = "tablink";
	public static final String BUNDLE_EXTRA_KEY_MESSAGE = "message";
	
	@Override
	protected Notification getNotification(RemoteMessage remoteMessage) {
		try {
			// Defaults to enabled; any exception while reading the setting is printed, and the
			// notification is built anyway.
			if(!SettingsHelper.getBoolean(this, SettingsFragment.SETTINGS_KEY_PUSH_ENABLED, true)) {
				FCMRegistrationIdSender.setPushNotificationStatus(this, false);
				return null;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent(this, MainActivity.class);
		
		Bundle bundle = new Bundle();
		// Copies every data entry, including title, message and tablink, so MainActivity receives
		// the whole payload as string extras.
		for(Map.Entry<String, String> entry: remoteMessage.getData().entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		intent.putExtras(bundle);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(Application.getResourceHelper().getNotificationSmallIcon());
		mBuilder.setAutoCancel(true);
		mBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		// With request code 0 and the same target activity, each new notification reuses one
		// PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with the latest message's
		// data.
		int flag = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE is only available from API 23 on.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			flag |= PendingIntent.FLAG_IMMUTABLE;
		}
		PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, flag);

		try {
			// The cast assumes the large icon resource is a BitmapDrawable; any other drawable
			// type throws, is logged, and the notification goes out without a large icon.
			Bitmap icon = ((BitmapDrawable)getResources().getDrawable(Application.getResourceHelper().getNotificationLargeIcon())).getBitmap();
			if(icon != null) {
				mBuilder.setLargeIcon(icon);
			}
		} catch (NullPointerException e) {
			Log.e(TAG, "NullPointerException while getting large notification bitmap", e);
		} catch(Exception e) {
			Log.e(TAG, "error while getting large notification bitmap", e);
		}

		if(remoteMessage.getData().containsKey(BUNDLE_EXTRA_KEY_TITLE)) {
			mBuilder.setContentTitle(remoteMessage.getData().get(BUNDLE_EXTRA_KEY_TITLE));
		}
		
		// "message" wins over "body"; either one fills both the collapsed text and the expanded
		// big-text style, and with neither the notification has no content text.
		if(remoteMessage.getData().containsKey(BUNDLE_EXTRA_KEY_MESSAGE)) {
			String msg = remoteMessage.getData().get(BUNDLE_EXTRA_KEY_MESSAGE);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(msg);
			mBuilder.setStyle(style);
			mBuilder.setContentText(msg);
		}
		else if(remoteMessage.getData().containsKey(BUNDLE_EXTRA_KEY_BODY)) {
			String msg = remoteMessage.getData().get(BUNDLE_EXTRA_KEY_BODY);
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
			style.bigText(msg);
			mBuilder.setStyle(style);
			mBuilder.setContentText(msg);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Notification channels are required from API 26 on; the channel id is read from a
			// string resource.
			mBuilder.setChannelId(getString(R.string.default_notification_push_channel_id));
		}

		mBuilder.setContentIntent(pintent);

		return mBuilder.build();
	}

	@Override
	protected void onNewFCMToken(String token) {
		Log.d(TAG, "new Token: " + token);
		// Reports the current registration to the backend together with the user's stored choice,
		// which defaults to enabled.
		if(!SettingsHelper.getBoolean(this, SettingsFragment.SETTINGS_KEY_PUSH_ENABLED, true)) {
			FCMRegistrationIdSender.setPushNotificationStatus(this, false);
		}
        else {
			FCMRegistrationIdSender.setPushNotificationStatus(this, true);
		}
	}

	@Override
	public void onNewToken(String token) {
		// The parent stores the token and tells the backend through onNewFCMToken.
		super.onNewToken(token);
	}
}
