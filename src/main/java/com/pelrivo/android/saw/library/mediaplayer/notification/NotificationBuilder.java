/*
 * Holds notification fields behind a shared static builder, but only with() and customID change
 * any state. with() replaces the static builder with a fresh one and sets its context. The chained
 * setters return this without storing their arguments.
 */
package com.pelrivo.android.saw.library.mediaplayer.notification;

import android.content.Context;
import android.graphics.Bitmap;

public class NotificationBuilder {

	private String
			text,
			title,
			largeIconURL;

	private int notificationId = 1;

	private Bitmap largeIcon;

	private int smallIcon;

	private static NotificationBuilder builder = new NotificationBuilder();

	private Context context;

	private NotificationBuilder() {}

	public static NotificationBuilder with(Context context) {
		builder = new NotificationBuilder();
		builder.context = context;
		return builder;
	}

	// set a customID for multiple running notifications
	private NotificationBuilder customID(int notificationId) {
		// This writes to the shared static builder, not necessarily to the receiver.
		builder.notificationId = notificationId;
		return builder;
	}

	protected NotificationBuilder largeIcon(Context context) {
		return this;
	}

	protected NotificationBuilder largeIconURL(Context context) {
		return this;
	}

	protected NotificationBuilder smallIcon(int icon) {
		return this;
	}

	protected NotificationBuilder text(String text) {
		return this;
	}

	protected NotificationBuilder title(String title) {
		return this;
	}

}
