package com.pelrivo.android.library.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.apache.commons.lang3.StringUtils;

/**
 * Helferimplementierung für Kontaktaufnahme wie E-Mail und Anruf.
 */
public class ContactHelper {

	public static void startCallIntent(Activity activity, String callNo) {
		Intent intent;

		// ACTION_DIAL only opens the dialer with the number filled in; it places no call.
		intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callNo));

		activity.startActivity(intent);
	}

	public static void startMailIntent(Activity activity, String to, String subject) {
		StringBuilder sb;

		sb = new StringBuilder("mailto:");
		sb.append(to);
		// The subject is appended unencoded, and only when StringUtils.isNotBlank(subject) holds.
		if (StringUtils.isNotBlank(subject)) {
			sb.append("?subject=").append(subject);
		}

		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString())));
	}
}
