/*
 * Turns media-control broadcasts, known only by their action string, into calls on the shared
 * Player singleton: play, pause or stop, relative seeks of 30 units, and previous or next episode.
 * Each branch first checks that there is something to act on (a data object, a notification, or
 * for seeks an item that needs seeking while the service plays), so a broadcast that arrives with
 * nothing loaded does nothing. Actions it does not know fall through to the default and are
 * ignored.
 */
package com.pelrivo.android.saw.library.mediaplayer.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;

public class MediaActionReceiver extends BroadcastReceiver {

	/**
	 * Action strings matched in onReceive; senders must use these exact values as the intent
	 * action.
	 */
	final public static String ACTION_CLEARED = "mediaplayer.cleared";
	final public static String ACTION_PLAY = "mediaplayer.play";
	final public static String ACTION_PAUSE = "mediaplayer.pause";
	final public static String ACTION_STOP = "mediaplayer.stop_cast";
	final public static String ACTION_REWIND = "mediaplayer.rewind";
	final public static String ACTION_FORWARD = "mediaplayer.forward";
	final public static String ACTION_SKIP_BACK = "mediaplayer.skip.back";
	final public static String ACTION_SKIP_FORWARD = "mediaplayer.skip.forward";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

		switch (action) {
			case ACTION_PLAY:
				if (Player.getInstance().dataObject() != null) {
					Player.getInstance().dataObject().play(Application.getInstance().getApplicationContext());
				}
				break;
			// Pause and stop are handled the same way: both call stop(true) on the current data
			// object.
			case ACTION_PAUSE:
				if (Player.getInstance().dataObject() != null) {
					Player.getInstance().dataObject().stop(true);
				}
				break;
			case ACTION_STOP:
				if (Player.getInstance().dataObject() != null) {
					Player.getInstance().dataObject().stop(true);
				}
				break;
			case ACTION_REWIND:
				// Rewind applies only when the item supports seeking and the playback service is
				// running; it moves 30 units back from the current point, so 100 becomes 70.
				if (Player.getInstance().builder().dataObject().needsSeek() && Player.getInstance().isServicePlaying()) {
					Player.getInstance().seekFromHere(-30);
				}
				break;
			case ACTION_FORWARD:
				if (Player.getInstance().builder().dataObject().needsSeek() && Player.getInstance().isServicePlaying()) {
					Player.getInstance().seekFromHere(30);
				}
				break;
			// Skipping works only for podcast episodes; any other data object ignores these
			// actions.
			case ACTION_SKIP_BACK:
				if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject() instanceof PodcastEpisodeDataObject) {
					((PodcastEpisodeDataObject) Player.getInstance().dataObject()).playPrevious(Application.getInstance().getApplicationContext());
				}
				break;
			case ACTION_SKIP_FORWARD:
				if (Player.getInstance().dataObject() != null && Player.getInstance().dataObject() instanceof PodcastEpisodeDataObject) {
					((PodcastEpisodeDataObject) Player.getInstance().dataObject()).playNext(Application.getInstance().getApplicationContext());
				}
				break;
			// Sent when the notification is dismissed; the notification object is told so it can
			// record that state.
			case ACTION_CLEARED:
				if (Player.getInstance().notification() != null) {
					Player.getInstance().notification().setCleared();
				}
				break;
			default:
				break;
		}
	}
}
