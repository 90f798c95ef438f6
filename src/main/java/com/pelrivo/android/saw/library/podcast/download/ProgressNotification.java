/*
 * Posts and updates one download progress notification per integer id through a process-wide
 * singleton. with() stores the context in a static field shared by all ids, so the last context
 * passed is used by every later call. Each id gets a cached ProgressNotificationBuilder.
 * showNotification must come first, because it creates the NotificationCompat builder that
 * updateNotification and finished reuse; cancel removes the notification and that builder.
 */
package com.pelrivo.android.saw.library.podcast.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;

import java.util.HashMap;

public class ProgressNotification
{
	private static Context context;
	private static ProgressNotification thisService = new ProgressNotification();
	/**
	 * Per-id NotificationCompat builders, reused so that each update keeps the title, icons and
	 * text; an id is present only between showNotification and cancel.
	 */
	private static HashMap<Integer, NotificationCompat.Builder> builders = new HashMap<Integer, NotificationCompat.Builder>();
	/**
	 * Handles are cached per id, so id(5) returns the same object on every call; cancel does not
	 * remove them.
	 */
	private static HashMap<Integer, ProgressNotificationBuilder> instances = new HashMap<Integer, ProgressNotificationBuilder>();
	private static final String TAG = "ProgressNotification";

	public static ProgressNotification with(final Context context)
	{
		ProgressNotification.context = context;
		return thisService;
	}

	public ProgressNotificationBuilder id(final int notificationId)
	{
		if (!instances.containsKey(notificationId))
			instances.put(notificationId, new ProgressNotificationBuilder(notificationId));
		return instances.get(notificationId);
	}

	public class ProgressNotificationBuilder
	{
		/**
		 * Also used as the NotificationManager id, so posting again with it replaces the shown
		 * notification instead of adding one.
		 */
		final int id;
		
		private ProgressNotificationBuilder(final int id)
		{
			this.id = id;
		}
		
		public void cancel()
		{
			((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
			builders.remove(id);
		}

		public void finished(final String text)
		{
			try
			{
				if (builders.containsKey(id))
				{
					final NotificationCompat.Builder builder = builders.get(id);
					final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

					// Swaps in the finished text, and setProgress(0, 0, false) removes the bar
					// from the notification.
					builder.setContentText(context.getResources().getString(R.string.download_notification_textFinished, text));
					builder.setProgress(0, 0, false);
					builder.setOngoing(false);

					notificationManager.notify(id, builder.build());
				}
				else
					Log.w(TAG, "no id was associated with the notification");
			}
			catch (final Exception e)
			{
				Log.w(TAG, e);
			}
		}

		public void showNotification(final String text)
		{
			try
			{
				final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				final NotificationCompat.Builder notificationBuilder;
				// Reuses the builder when this id was shown before, so a second call restarts the
				// same notification with the preparing text.
				if (builders.containsKey(id))
					notificationBuilder = builders.get(id);
				else
				{
					notificationBuilder = new NotificationCompat.Builder(context, Application.PUSH_STREAM_CHANNEL_ID);
					builders.put(id, notificationBuilder);
				}

				final int notificationIconResId = R.drawable.ic_notification;

				final NotificationCompat.Builder builder = notificationBuilder
					.setContentTitle(context.getResources().getString(R.string.app_name))
					.setSmallIcon(notificationIconResId)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), Application.getResourceHelper().getFallbackPodcastCover(context)))
					.setProgress(0, 0, true)
					.setContentText(context.getString(R.string.download_notification_textPreparing, text)).setGroup(TAG).setOngoing(false).setShowWhen(false);

				final Notification notification = builder.build();
				// These flags are set only on this built notification; later builds in
				// updateNotification and finished come from the builder and do not carry them.
				notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_FOREGROUND_SERVICE;

				// create the progress notification indeterminate
				notificationManager.notify(id, notification);

				// The builder text changes after posting, so the preparing text stays visible
				// until the first updateNotification posts a new build that carries this text.
				builder.setContentText(context.getResources().getString(R.string.download_notification_text, text));
			}
			catch (final Exception e)
			{
				Log.w(TAG, e);
			}
		}
		
		public void updateNotification(final int progress)
		{
			try
			{
				if (builders.containsKey(id))
				{
					final NotificationCompat.Builder notificationBuilder = builders.get(id);
					final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					// Progress is read as a percentage, since the max is fixed at 100: a value of
					// 40 shows the bar 40 percent full.
					notificationBuilder.setProgress(100, progress, false);
					notificationManager.notify(id, notificationBuilder.build());
				}
				else
					Log.w(TAG, "no id was associated with the notification");
			}
			catch (final Exception e)
			{
				Log.w(TAG, e);
			}
		}
	}
}
