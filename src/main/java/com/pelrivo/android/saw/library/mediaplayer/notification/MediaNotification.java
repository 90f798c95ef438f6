/*
 * Builds, posts, refreshes and cancels one media-style status bar notification for the player,
 * kept in a single lazily created instance. Callers must call with() first, because every builder,
 * intent, session and resource lookup uses that context. buildNotification reads the Player's
 * playing and seek state to pick the buttons. It fills the title, text and icons from the setters
 * or from resource fallbacks, and sends button presses and swipe-away to MediaActionReceiver as
 * broadcasts. show posts under notificationId, hide cancels, and the icon setters re-post through
 * update while isShown holds; below Lollipop, posting and icon loading do nothing.
 */
package com.pelrivo.android.saw.library.mediaplayer.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.session.MediaSession;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.activity.MainActivity;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.notification.receiver.MediaActionReceiver;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class MediaNotification {

	// singleton
	private static MediaNotification instance;

	/**
	 * Created on first call; the instance has no context until with() is called on it.
	 */
	public static MediaNotification getInstance() {
		if (instance == null) {
			instance = new MediaNotification();
		}
		return instance;
	}

	private String
			contentText,
			contentTitle,
			largeIconURL;

	private Notification notification;

	private boolean isShown;

	/**
	 * Static and fixed at 1, so show, hide and setIsShown all address the same system
	 * notification.
	 */
	private static int notificationId = 1;

	private static NotificationManager notificationManager;

	private Context context;

	private Bitmap largeIcon;

	private int smallIcon = 0;

	boolean needsUpdate = false;

	private MediaSession mediaSession;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private MediaSession getMediaSession() {
		if (mediaSession == null) {
			// Created once with the current context; its token ties the MediaStyle notification to
			// this session.
			mediaSession = new MediaSession(context, "mediaSession");
		}
		return mediaSession;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private Notification.Action.Builder getAction(String actionName, int icon, CharSequence title) {

		// The explicit component plus a per-button action string is what lets the receiver tell
		// buttons apart; since every button uses request code 0, it is the differing action that
		// keeps their PendingIntents distinct. From Android 12 on a mutability flag is required,
		// hence FLAG_IMMUTABLE on M and later.
		Intent intent = new Intent(context, MediaActionReceiver.class);
		intent.setAction(actionName);
		PendingIntent pendingIntent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return new Notification.Action.Builder(icon, title, pendingIntent);
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private Notification.Action.Builder getForwardAction() {
		return getAction("mediaplayer.forward", R.drawable.notification_skip_forwards, "Forward");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private Notification.Action.Builder getPauseAction() {
		return getAction("mediaplayer.pause", R.drawable.notification_pause, "Pause");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private Notification.Action.Builder getPlayAction() {
		return getAction("mediaplayer.play", R.drawable.notification_play, "Play");
	}

	/**
	 * Three buttons, so the compact index computed in buildNotification is 3 / 2 = 1, the pause
	 * button.
	 */
	private ArrayList<Notification.Action.Builder> getPlayActionsWithSeeking() {
		ArrayList<Notification.Action.Builder> actions = new ArrayList<>();
		actions.add(getSkipBackAction());
		actions.add(getPauseAction());
		actions.add(getSkipForwardAction());
		return actions;
	}

	/**
	 * A single stop button; the compact index becomes 1 / 2 = 0.
	 */
	private ArrayList<Notification.Action.Builder> getPlayActionsWithoutSeeking() {
		ArrayList<Notification.Action.Builder> actions = new ArrayList<>();
		actions.add(getStopAction());
		return actions;
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private Notification.Action.Builder getRewindAction() {
		return getAction("mediaplayer.rewind", R.drawable.notification_skip_back, "back");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private Notification.Action.Builder getSkipBackAction() {
		return getAction("mediaplayer.skip.back", R.drawable.notification_skip_back, "Skip Back");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private Notification.Action.Builder getSkipForwardAction() {
		return getAction("mediaplayer.skip.forward", R.drawable.notification_skip_forwards, "Skip Forward");
	}

	@TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
	private Notification.Action.Builder getStopAction() {
		return getAction("mediaplayer.stop_cast", R.drawable.notification_stop, "Stop");
	}

	/**
	 * Shown when not playing; one play button at compact index 0.
	 */
	private ArrayList<Notification.Action.Builder> getStopActions() {
		ArrayList<Notification.Action.Builder> actions = new ArrayList<>();
		actions.add(getPlayAction());
		return actions;
	}

	/**
	 * On M and later, rebuilds isShown from the system's active list, so a notification removed
	 * outside this class is reflected. This only works once show or a restart has set
	 * notificationManager.
	 */
	private void setIsShown() {
		if (notificationManager != null) {
			// Below M there is no getActiveNotifications, so isShown is left as it is there.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return;
			}
			StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
			isShown = false;
			for (int i = 0; i < notifications.length; i++) {
				if (notifications[i].getId() == MediaNotification.notificationId)
					isShown = true;
			}
		}
	}

	public Notification buildNotification() {

		try {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

				Intent mediaStopIntent = new Intent(context, MediaActionReceiver.class);

				PendingIntent pStopIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					pStopIntent = PendingIntent.getBroadcast(context, 0, mediaStopIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					pStopIntent = PendingIntent.getBroadcast(context, 0, mediaStopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}

				ArrayList<Notification.Action.Builder> actions = new ArrayList<>();

				// Playing with seek support gives skip-back/pause/skip-forward, playing without it
				// gives stop, and anything else gives play. A null dataObject throws here; the
				// catch below then returns the previously built notification.
				if (Player.getInstance().dataObject().isPlaying()) {
					if (Player.getInstance().builder().dataObject().needsSeek()) {
						actions = getPlayActionsWithSeeking();
					} else {
						actions = getPlayActionsWithoutSeeking();
					}
				} else {
					actions = getStopActions();
				}

				// Tapping the notification body opens MainActivity.
				Notification.Builder builder =
						new Notification.Builder(context)
								.setContentIntent(PendingIntent.getActivity(
										context,
										0,
										new Intent(context, MainActivity.class),
										(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ?
												PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_UPDATE_CURRENT
								))
								.setVisibility(Notification.VISIBILITY_PUBLIC)
								.setSmallIcon(this.getSmallIcon());

				for (int i = 0; i < actions.size(); i++) {
					builder.addAction(actions.get(i).build());
				}
				// Integer division picks the middle button for the compact view: 3 actions give
				// index 1, and 1 action gives 0.
				int showActionsInCompactView = actions.size() / 2;
				builder.setStyle(new Notification.MediaStyle()
								.setShowActionsInCompactView(showActionsInCompactView)
								.setMediaSession(getMediaSession().getSessionToken())
				);

				builder.setContentTitle(getContentTitle());
				builder.setContentText(getContentText());
				builder.setLargeIcon(getLargeIcon());

				// While playing, the notification is ongoing and cannot be swiped away. Otherwise
				// it auto-cancels, and a swipe fires the delete intent below.
				builder.setOngoing((Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying()) ? true : false);
				builder.setAutoCancel((Player.getInstance().dataObject() != null && Player.getInstance().dataObject().isPlaying()) ? false : true);

				builder.setShowWhen(false);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// On O and later the notification only appears if a channel with this id is
					// already registered with the system.
					builder.setChannelId("10001");
				}

				// The delete intent reports a user dismissal to the receiver as
				// "mediaplayer.cleared".
				Intent notificationIntent = new Intent(context, MediaActionReceiver.class);
				notificationIntent.setAction("mediaplayer.cleared");
				PendingIntent pendingIntent;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
				} else {
					pendingIntent = PendingIntent.getBroadcast(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				}
				builder.setDeleteIntent(pendingIntent);
				notification = builder.build();
			}

		} catch (Exception e) {
			// On any failure the notification field keeps its last build, or null if none
			// succeeded, and that is what gets returned.
			e.printStackTrace();
		}

		return notification;

	}

	public String getContentText() {
		// fallback to app name
		if (
				contentText == null ||
						contentText.isEmpty()
			) {
			// The fallback is written into the field, so it sticks until setContentText supplies a
			// non-empty value.
			contentText = context.getString(R.string.app_name);
		}
		return contentText;
	}

	public String getContentTitle() {
		// fallback to default title
		if (
				contentTitle == null ||
						contentTitle.isEmpty()
			) {
			contentTitle = context.getString(R.string.player_notification_title);
		}
		return contentTitle;
	}

	public Bitmap getLargeIcon() {
		// fallback to default icon
		if (largeIcon == null) {
			// Podcasts get the podcast cover and every other type gets the stream cover. The
			// decoded bitmap is cached until setLargeIcon replaces it.
			if (
					Player.getInstance().dataObject() != null &&
							Player.getInstance().dataObject().type() == StreamType.PODCAST
				) {
				largeIcon = BitmapFactory.decodeResource(
						context.getResources(),
						Application.getResourceHelper().getFallbackPodcastCover(context)
				);
			} else {
				largeIcon = BitmapFactory.decodeResource(
						context.getResources(),
						Application.getResourceHelper().getFallbackStreamCover(context)
				);
			}
		}
		return largeIcon;
	}

	public int getNotficationID() {
		return notificationId;
	}

	public int getSmallIcon() {
		// 0 means unset, so setSmallIcon(0) makes the next build use the default icon.
		if (smallIcon == 0) {
			smallIcon = R.drawable.ic_notification;
		}
		return smallIcon;
	}

	public void hide() {
		try {
			// Acts only when isShown is true. On M and later, it cancels only if the system still
			// lists the id; if not, isShown stays unchanged.
			if (isShown) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					if (notificationManager != null) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							notificationManager.cancel(notificationId);
							isShown = false;
						} else {
							StatusBarNotification[] notifications = notificationManager.getActiveNotifications();
							for (int i = 0; i < notifications.length; i++) {
								if (notifications[i].getId() == notificationId) {
									notificationManager.cancel(notificationId);
									isShown = false;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.w(this.getClass().getSimpleName(), e);
		}
	}

	public boolean isNeedsUpdate() {
		return needsUpdate;
	}

	public boolean isShown() {
		return isShown;
	}

	private boolean restarted = false;
	public void restartNotificationWithoutUpdate() {
		// The repost happens at most once between show calls, because show clears the flag.
		// setIsShown then always re-syncs isShown with the system.
		if (!restarted) {
			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.notify(notificationId, buildNotification());
					isShown = true;
					restarted = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setIsShown();
	}

	/**
	 * Only resets the local flag; the system notification itself is not touched.
	 */
	public void setCleared() {
		isShown = false;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public void setLargeIcon(Bitmap largeIcon) {
		this.largeIcon = largeIcon;
		// A null bitmap makes the next build fall back to the default cover. A repost happens only
		// while the notification is visible.
		if (isShown) update();
	}

	public void setLargeIconID(final int imageId) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// Ids of 0 or below clear the icon instead of loading one.
			if (imageId <= 0) {
				setLargeIcon(null);
			} else {

				// The image is loaded off the main thread, since request.get() blocks. The result is
				// passed back through the main looper, so setLargeIcon and any re-post run on the
				// UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							RequestCreator request = Picasso.with(context).load(imageId);
							request.error(R.drawable.fallback_stream_cover);
							final Bitmap bitmap = request.get();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									setLargeIcon(bitmap);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		}
	}

	public void setLargeIconURL(final String url) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			this.largeIconURL = url;

			// A null or empty URL clears the icon, so the stream or podcast fallback is used.
			if (StringUtils.isEmpty(url)) {
				setLargeIcon(null);
			} else {

				// Runs the same worker-thread load as setLargeIconID. Overlapping calls are not
				// ordered, so whichever load finishes last sets the icon.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							RequestCreator request = Picasso.with(context).load(url);
							request.error(R.drawable.fallback_stream_cover);
							final Bitmap bitmap = request.get();
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									setLargeIcon(bitmap);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();

			}
		}
	}

	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}

	public void setSmallIcon(int smallIcon) {
		this.smallIcon = smallIcon;
		if (isShown) update();
	}

	public void show() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Re-posting with the same id replaces the existing notification rather than
				// adding another. Clearing restarted allows one later
				// restartNotificationWithoutUpdate.
				notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(notificationId, buildNotification());
				isShown = true;
				restarted = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void update() {
		try {
			// Re-posts when a player service exists and the notification is visible, or whenever
			// the player is playing, even if it is currently hidden.
			if (
					(Player.getInstance().getService() != null && this.isShown) ||
					Player.getInstance().isPlaying()
				) {
				this.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must run before any build; returns this so calls can be chained.
	 */
	public MediaNotification with(Context context) {
		this.context = context;
		return this;
	}

}
