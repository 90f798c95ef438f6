/*
 * Builds broadcast PendingIntents from an action string and a request code, each carrying an empty
 * Bundle under INTENT_EXTRA_KEY_ALARM; scheduleAlarm looks up the system AlarmManager and builds
 * such a PendingIntent.
 */
package com.pelrivo.android.library.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmHelper {

	public static final String INTENT_EXTRA_KEY_ALARM = "KonsoleAlarm";

	private static PendingIntent buildPendingIntent(Context context, String resAction, int alarmReferenceCode) {

		Intent intent;
		PendingIntent pendingIntent;

		intent = new Intent();
		intent.setAction(resAction);

		// extras
		Bundle extras = new Bundle(1);
		intent.putExtra(INTENT_EXTRA_KEY_ALARM, extras);

		// With FLAG_UPDATE_CURRENT, a second call with the same action and request code returns
		// the existing PendingIntent and replaces its extras, so each alarmReferenceCode maps to
		// one slot.
		pendingIntent = PendingIntent.getBroadcast(context, alarmReferenceCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return pendingIntent;
	}

	public static void scheduleAlarm(Context context, String resAction, int alarmReferenceCode) {

		final AlarmManager alarmManager;
		final PendingIntent pendingIntent;

		alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		pendingIntent = buildPendingIntent(context, resAction, alarmReferenceCode);
	}

	public static void cancelAlarm() {
	}

}
