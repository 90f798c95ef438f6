/*
 * Reports this device's push registration to a backend over HTTP. Both public entry points start
 * an AsyncTask whose background step calls sendPushNotificationStatus. That method looks up the
 * endpoint in the loaded config data, then posts a form-encoded body with the FCM registration id,
 * a per-install random id, the app version code, the enabled flag and a debug flag taken from
 * manifest meta-data. setPushNotificationStatus takes the enabled flag from its caller, while
 * sendRegistrationId reads it from the stored push setting. Failures are only logged; nothing is
 * retried or returned.
 */
package com.pelrivo.android.saw.library.fcm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.play_services.fcm.FCMHelper;
import com.pelrivo.android.library.util.DataHelper;
import com.pelrivo.android.library.util.SettingsHelper;
import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.fragment.SettingsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FCMRegistrationIdSender implements FCMHelper.IFCMRegistrationIdSender {
	
	private static final String TAG = FCMRegistrationIdSender.class.getSimpleName();
	/**
	 * Settings key under which the per-install id from getUniqueId is kept, so the same id is sent
	 * on every later request.
	 */
	private static final String SETTINGS_KEY_UNIQUE_ID = "UNIQUE_ID";
	/**
	 * Application meta-data key read from the manifest by isDebug.
	 */
	private static final String BUNDLE_KEY_PUSH_DEBUG = "push.debug";

	/**
	 * Returns the stored install id, or creates, saves and returns a random UUID when the stored
	 * value is null or empty, so later calls get the same id until the setting is cleared.
	 */
	private static String getUniqueId(Context context) {
		String id = SettingsHelper.getString(context, SETTINGS_KEY_UNIQUE_ID);
		if(StringUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			SettingsHelper.set(context, SETTINGS_KEY_UNIQUE_ID, id);
		}

		return id;
	}

	/**
	 * Reads the boolean push.debug entry from the application's manifest meta-data; a missing
	 * bundle, a missing key or a failed package lookup all give false.
	 */
	private static boolean isDebug(Context context){
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = ai.metaData;
			if(bundle != null && bundle.containsKey(BUNDLE_KEY_PUSH_DEBUG)) {
				return bundle.getBoolean(BUNDLE_KEY_PUSH_DEBUG, false);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Performs the blocking HTTP POST on the calling thread, which is why both callers below run
	 * it inside an AsyncTask. An empty or missing endpoint ends the method with a warning before
	 * any network work.
	 */
	private static void sendPushNotificationStatus(final Context context, final boolean enabled){
		// The endpoint is the "k2" field of the "config_pushurl" entry in the "config" data set,
		// with null as the fallback.
		String apiUrl = DataHelper.getSingleData(Application.getDataManager().getData("config", "config_pushurl", null, ConfigDataObject.class), "k2", null);

		if(StringUtils.isEmpty(apiUrl)) {
			Log.w(TAG, "no push url defined. can't send registration id to backend");
		}
		else {

			HttpClient client = new DefaultHttpClient();
			HttpPost get = new HttpPost(apiUrl);

			// Stays "0" if the app's own package can't be looked up, and that value makes the
			// request leave out the vc field.
			String versionCode = "0";
			try {
				versionCode = String.valueOf(context.getPackageManager().
						getPackageInfo(context.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			boolean debug = isDebug(context);

			try {
				List<NameValuePair> nameValuePair = new ArrayList<>();
				nameValuePair.add(new BasicNameValuePair("pushkey", FCMHelper.getRegistrationId(context)));
				nameValuePair.add(new BasicNameValuePair("devkey", getUniqueId(context)));
				// Example: versionCode 42 sends vc=42, while the fallback "0" omits vc entirely.
				if(!StringUtils.equals("0", versionCode)) {
					nameValuePair.add(new BasicNameValuePair("vc", versionCode));
				}
				// Both flags are sent as the strings "1" or "0".
				nameValuePair.add(new BasicNameValuePair("reg_main", enabled ? "1" : "0"));
				nameValuePair.add(new BasicNameValuePair("debug", debug ? "1" : "0"));
				get.setEntity(new UrlEncodedFormEntity(nameValuePair));
				HttpResponse response = client.execute(get);
				// Any HTTP status is only logged; a non-2xx response is not handled differently
				// from success.
				Log.d(TAG, "send registration id(pushkey=" + FCMHelper.getRegistrationId(context) + ") with status response: " + response.getStatusLine().getStatusCode());
			} catch(ClientProtocolException e) {
				// Protocol and IO errors are logged with the endpoint and swallowed, so callers
				// learn nothing of the outcome.
				Log.e(TAG, "got client protocal exception while trying to send registration id to: " + apiUrl);
			} catch(IOException e) {
				Log.e(TAG, "got io exception while trying to send regisrtation id to: " + apiUrl + " error: " + e.getMessage());
			}
		}
	}

	/**
	 * Sends an explicit enabled state in the background; the push service calls it with false when
	 * the user has switched push off.
	 */
	public static void setPushNotificationStatus(final Context context, final boolean enabled){
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void ... params) {
				sendPushNotificationStatus(context, enabled);
				return null;
			}
			
		}.execute(null, null, null);
	}

	@SuppressLint("StaticFieldLeak")
	@Override
	public void sendRegistrationId(final Context context) {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void ... params) {
				// Push counts as enabled unless the user has stored false under PUSH_ENABLED.
				sendPushNotificationStatus(context, SettingsHelper.getBoolean(context, SettingsFragment.SETTINGS_KEY_PUSH_ENABLED, true));
				return null;
			}
			
		}.execute(null, null, null);
	}
}
