/*
 * Plays either an audio stream from a URL or a raw app resource through one MediaPlayer that is
 * created on first use and then reused. Bound clients get the service through LocalBinder, set
 * StreamInfos, call play, pause and stop, and register StreamPlayerListener objects that hear
 * about start, error and completion. currentPlayerState mirrors the player's lifecycle by hand,
 * and each play call uses it to decide whether to resume, reset or recreate the player.
 * Asynchronous URL preparation is guarded by a delayed handler message that reports a timeout
 * through onError. Incoming calls pause playback and resume it afterwards, audio focus changes
 * stop it, and a foreground notification is shown while playing.
 */
package com.pelrivo.android.library.service;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.Builder;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.listener.IncomingCallListener;
import com.pelrivo.android.library.listener.IncomingCallListener.OnIncomingCallListener;
import com.pelrivo.android.library.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StreamPlayerService extends Service implements
		OnIncomingCallListener, OnPreparedListener, OnErrorListener,
		OnCompletionListener, OnInfoListener, OnBufferingUpdateListener,
		AudioManager.OnAudioFocusChangeListener {

	private final static String TAG = StreamPlayerService.class.getSimpleName();

	private final static String NOTIFICATION_CHANNEL_ID = "media_playback";

	/**
	 * Milliseconds (30 s) that play() waits after prepareAsync; if neither onPrepared nor onError
	 * removes message 1 by then, the handler reports a timeout error.
	 */
	private final static int DEFAULT_PREPARE_TIMEOUT = 30000;

	/**
	 * Passed as the what argument to onError, and from there to every listener's onStreamError,
	 * when preparation times out; it is public and not final, so other code can read or reassign
	 * it.
	 */
	public static int MEDIA_ERROR_TIMEOUT = 4242;

	/**
	 * Null until the first play and again after onDestroy; play methods rebuild it when null or
	 * after an error.
	 */
	private MediaPlayer mp = null;

	/**
	 * Created in onCreate, so registerListener and the callbacks that loop over listeners rely on
	 * onCreate having run first.
	 */
	private List<StreamPlayerListener> streamPlayerListeners = null;

	/**
	 * Null until the first play; only this class's own transitions update it, so it is valid only
	 * as long as every player call goes through this class.
	 */
	private PLAYER_STATE currentPlayerState = null;

	/**
	 * The URL last given to setDataSource by play(); the next play() compares the requested URL
	 * against it to choose between resuming and switching streams.
	 */
	private String currentUrl = null;

	/**
	 * Set only when onCallInterupt really paused a playing stream, so a stream that was already
	 * paused stays paused after the call ends.
	 */
	private boolean resumeToPlayAfterCallInterruptEnded = false;

	private StreamInfos currentStreamInfos = null;

	private IncomingCallListener incomingCallListener = null;

	private final IBinder binder = new LocalBinder();

	/**
	 * Message 1 is the prepare timeout; play() arms it, and onPrepared, onError and stop remove it
	 * so at most one is pending.
	 */
	private Handler prepareTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.w(TAG, "praparing timedout");
			onError(mp, MEDIA_ERROR_TIMEOUT, 0);
		}
	};

	/**
	 * Returns the service instance itself, so clients in the same process call its public methods
	 * directly.
	 */
	public class LocalBinder extends Binder {

		public StreamPlayerService getService() {
			return StreamPlayerService.this;
		}

	}

	private enum PLAYER_STATE {
		IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETE, ERROR, END
	}

	/**
	 * Callbacks run in registration order from onPrepared, onError and onCompletion.
	 */
	public interface StreamPlayerListener {
		void onStreamError(int what, int extra);

		void onStreamStart();

		void onStreamComplete();

		void onStreamPause();
	}

	public StreamInfos getCurrentStreamInfos() {
		return currentStreamInfos;
	}

	/**
	 * Because the service object itself is a focus listener, any change, even a gain, stops
	 * playback; the play methods register mOnAudioFocusChangeListener instead, which stops only on
	 * AUDIOFOCUS_LOSS.
	 */
	@Override
	public void onAudioFocusChange(int focusChange) {
		Log.d(TAG, "focus works?");
		// Any focus change stops playback
		stop();
	}
	/**
	 * startForeground reads all four fields: the icon also serves as the notification id, and the
	 * activity is both the builder's context and, through its class, the screen opened by tapping
	 * the notification.
	 */
	public static class NotifactionInfos {

		private int icon;
		private String title;
		private String text;
		public Activity activity;

		public NotifactionInfos(int icon, String title, String text,
				Activity activity) {
			super();
			this.icon = icon;
			this.title = title;
			this.text = text;
			this.activity = activity;
		}

	}

	/**
	 * play() may overwrite streamUrl with the current URL when it is null, so this object is
	 * changed by the service.
	 */
	public static class StreamInfos {

		public String streamUrl;
		public NotifactionInfos notifactionInfos;
		public BaseDataObject playingBDO;

		public StreamInfos(String streamUrl, BaseDataObject playingBDO, NotifactionInfos notifactionInfos) {
			super();
			this.streamUrl = streamUrl;
			this.playingBDO = playingBDO;
			this.notifactionInfos = notifactionInfos;
		}

		@Override
		public String toString() {
			return streamUrl + " | " + notifactionInfos + " | " + playingBDO;
		}

	}

	/**
	 * True only in STARTED, so a stream still preparing counts as not playing.
	 */
	public boolean isPlaying() {
		return currentPlayerState == PLAYER_STATE.STARTED;
	}

	public boolean isPreparing() {
		return currentPlayerState == PLAYER_STATE.PREPARING;
	}

	public void setCurrentStreamInfos(StreamInfos currentStreamInfos) {
		this.currentStreamInfos = currentStreamInfos;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "onBufferingUpdate %:" + percent);

	}

	/**
	 * pause() also removes the notification, so it disappears for the length of the call.
	 */
	@Override
	public void onCallInterupt() {
		Log.v(TAG, "enter interruptPlaying()");
		if (isPlaying()) {
			pause();
			resumeToPlayAfterCallInterruptEnded = true;
			Log.d(TAG, "interruptPlaying");
		}
		Log.v(TAG, "exit interruptPlaying()");
	}

	@Override
	public void onCallInteruptEnded() {
		// play() with an unchanged URL and a PAUSED state restarts the same player through
		// onPrepared instead of loading the stream again.
		if (resumeToPlayAfterCallInterruptEnded) {
			play();
			resumeToPlayAfterCallInterruptEnded = false;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "onCompletion() ");
		if (currentPlayerState != PLAYER_STATE.ERROR) {
			currentPlayerState = PLAYER_STATE.COMPLETE;
		}
		for (StreamPlayerListener streamPlayerListener : streamPlayerListeners) {
			streamPlayerListener.onStreamComplete();
		}
		hideNotification();
	}

	@Override
	public void onCreate() {
		Log.v(TAG, "enter onCreate");
		streamPlayerListeners = new ArrayList<StreamPlayerListener>();
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		incomingCallListener = new IncomingCallListener(this);
		telephony.listen(incomingCallListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "enter onDestroy()");
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		telephony.listen(incomingCallListener, PhoneStateListener.LISTEN_NONE);
		if (audioManager != null) {
			audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		}

		// After release the player cannot be reused, so the field is nulled and any later play
		// builds a new one.
		if (mp != null) {
			mp.release();
			currentPlayerState = PLAYER_STATE.END;
			Log.d(TAG, "player is in end state (through release)");
			mp = null;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Log.w(TAG, "onError() " + what + " " + extra);
		prepareTimeoutHandler.removeMessages(1);
		currentPlayerState = PLAYER_STATE.ERROR;
		for (StreamPlayerListener streamPlayerListener : streamPlayerListeners) {
			streamPlayerListener.onStreamError(what, extra);
		}
		hideNotification();
		// Returning false tells MediaPlayer the error was not handled, so it also calls
		// onCompletion. Listeners then get onStreamComplete after onStreamError, and the state
		// stays ERROR.
		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		Log.d(TAG, "onInfo() " + what + " " + extra);
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.v(TAG, "enter onPrepared()");
		prepareTimeoutHandler.removeMessages(1);
		mp.start();
		currentPlayerState = PLAYER_STATE.STARTED;
		for (StreamPlayerListener streamPlayerListener : streamPlayerListeners) {
			streamPlayerListener.onStreamStart();
		}
		startForeground();
		Log.d(TAG, "player is started");
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Media button intents map PLAY to play() and PAUSE to pause(), and other key codes are
		// ignored; any other start intent, including a null restart intent, installs the focus
		// listener that the play methods pass to requestAudioFocus.
		if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
				Log.d(TAG, "onStartCommand => play");
				play();
			} else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
				Log.d(TAG, "onStartCommand => pause");
				pause();

			}
		} else {
			Log.d(TAG, "focus check works?");
			mOnAudioFocusChangeListener = new OnAudioFocusChangeListener() {
				@Override
				public void onAudioFocusChange(int focusChange) {
					Log.d(TAG, "focus2 works?");
					if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
						// Stop playing
						stop();
					}
				}
			};
		}

		return super.onStartCommand(intent, flags, startId);
	}

	public void hideNotification() {
		// Passing true also removes the notification, which is why pause, stop, error and
		// completion all go through here.
		stopForeground(true);
	}

	public void pause() {
		// Only a STARTED player is paused; the notification is removed whatever the state was.
		Log.v(TAG, "enter pause()");

			if (mp != null && currentPlayerState == PLAYER_STATE.STARTED) {
				mp.pause();
				currentPlayerState = PLAYER_STATE.PAUSED;
				Log.d(TAG, "paused");
			}
			hideNotification();

		Log.v(TAG, "exit pause()");

	}

	/**
	 * Assigned on each play call; stop and onDestroy give up focus only when it is non-null, that
	 * is, after some play.
	 */
	AudioManager audioManager;

	OnAudioFocusChangeListener mOnAudioFocusChangeListener;

	public void play() {
		Log.v(TAG, "enter play(" + currentStreamInfos + ")");

		// Without StreamInfos there is no URL to load, so the call does nothing.
		if (currentStreamInfos == null) {
			Log.w(TAG, "called play without currentStreamInfos");
			return;
		}

			// Focus is requested on every call, including a plain resume of a paused stream.
			audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
			audioManager.requestAudioFocus(mOnAudioFocusChangeListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);


		// A null or unchanged URL resumes a PAUSED player directly; otherwise a null URL is
		// replaced with currentUrl, so for example a COMPLETE stream with the same URL falls
		// through, is stopped and reset, and is prepared again.
		if (currentStreamInfos.streamUrl == null
				|| currentStreamInfos.streamUrl.equals(currentUrl)) {
			Log.d(TAG, "no change in stream url: "
					+ currentStreamInfos.streamUrl);
			if (currentPlayerState == PLAYER_STATE.PAUSED) {
				Log.d(TAG, " -> start stream as it is paused");
				onPrepared(mp);
				return;
			}
			currentStreamInfos.streamUrl = currentUrl;
		}

		Log.d(TAG, "change stream from " + currentUrl + " to "
				+ currentStreamInfos.streamUrl);
		// stop is only called from states where MediaPlayer allows it, and reset then returns the
		// player to IDLE for a new data source.
		if (currentPlayerState == PLAYER_STATE.PAUSED
				|| currentPlayerState == PLAYER_STATE.STARTED
				|| currentPlayerState == PLAYER_STATE.COMPLETE) {
			mp.stop();
			currentPlayerState = PLAYER_STATE.STOPPED;
			Log.d(TAG, "player is stopped");
			mp.reset();
			currentPlayerState = PLAYER_STATE.IDLE;
			Log.d(TAG, "player is idle");
		}
		// A pending asynchronous prepare is abandoned with reset alone; its timeout is replaced
		// when the new one is armed below.
		if (currentPlayerState == PLAYER_STATE.PREPARING) {
			mp.reset();
			currentPlayerState = PLAYER_STATE.IDLE;
			Log.d(TAG, "player is idle");
		}
		// Recorded before the player calls, so the next play() compares against this URL even if
		// setDataSource throws.
		currentUrl = currentStreamInfos.streamUrl;
		try {
			// A new MediaPlayer has no callbacks, so all five listeners are attached again after
			// an error, a release or the first call.
			if (mp == null || currentPlayerState == PLAYER_STATE.ERROR
					|| currentPlayerState == PLAYER_STATE.END) {
				if (mp != null) {
					mp.release();
				}
				mp = new MediaPlayer();
				currentPlayerState = PLAYER_STATE.IDLE;
				Log.d(TAG, " - player is idle");
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setOnErrorListener(this);
				mp.setOnInfoListener(this);
				mp.setOnBufferingUpdateListener(this);
				mp.setOnCompletionListener(this);
				mp.setOnPreparedListener(this);
				Log.d(TAG, " - added all listeners");
			}

			// From IDLE the stream is prepared asynchronously and onPrepared starts it later; any
			// other state is treated as already prepared and started at once through onPrepared.
			if (currentPlayerState == PLAYER_STATE.IDLE) {
				Log.d(TAG,
						" - set data source: " + currentStreamInfos.streamUrl);
				mp.setDataSource(currentStreamInfos.streamUrl);
				mp.setLooping(false);
				Log.d(TAG, " - start to prepare async");
				mp.prepareAsync();
				Log.d(TAG, " - finished to prepare async");
				currentPlayerState = PLAYER_STATE.PREPARING;
				// Removing before sending keeps a single timeout pending across repeated play
				// calls.
				prepareTimeoutHandler.removeMessages(1);
				prepareTimeoutHandler.sendEmptyMessageDelayed(1,
						DEFAULT_PREPARE_TIMEOUT);
			} else {
				Log.d(TAG, " - start to prepare");
				onPrepared(mp);
				Log.d(TAG, " - finished prepared");
			}

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "illegal argument error while setting data source", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "illegal state error while setting data source", e);
		} catch (IOException e) {
			Log.e(TAG, "i/o error while setting data source", e);
		}

		Log.d(TAG, "exit play()");
		Log.v(TAG, "exit play(" + currentStreamInfos + ")");
	}

	/**
	 * No duplicate check, so a listener registered twice receives each event twice.
	 */
	public void registerListener(StreamPlayerListener streamPlayerListener) {
		Log.d(TAG, "registerListener: " + streamPlayerListener);
		this.streamPlayerListeners.add(streamPlayerListener);
	}

	public void startForeground() {
		// With no notification info, playback goes on but the service does not enter the
		// foreground.
		if (currentStreamInfos.notifactionInfos == null) {
			Log.w(TAG, "notification info is null");
			return;
		}
		// From Android O on a notification needs a channel; creating an existing channel again
		// does not replace it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
		}
		Builder builder = new NotificationCompat.Builder(
				currentStreamInfos.notifactionInfos.activity, NOTIFICATION_CHANNEL_ID);
		builder.setSmallIcon(currentStreamInfos.notifactionInfos.icon);
		builder.setContentTitle(currentStreamInfos.notifactionInfos.title);
		builder.setContentText(currentStreamInfos.notifactionInfos.text);
		builder.setContentIntent(PendingIntent.getActivity(
				StreamPlayerService.this, 0, new Intent(
						StreamPlayerService.this,
						currentStreamInfos.notifactionInfos.activity.getClass()),
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
		startForeground(currentStreamInfos.notifactionInfos.icon,
				builder.build());
	}

	/**
	 * stop is called only from states where MediaPlayer allows it, while reset always runs, so the
	 * player ends IDLE and ready for a new data source.
	 */
	public void stop() {
		Log.v(TAG, "enter stop()");
		Log.d(TAG, "Stopping sssss");
		// Removes any pending timeout first, so a stop during preparation cannot later report a
		// timeout error.
		prepareTimeoutHandler.removeMessages(1);
		if (mp != null) {
			if (currentPlayerState == PLAYER_STATE.STARTED
					|| currentPlayerState == PLAYER_STATE.PAUSED
					|| currentPlayerState == PLAYER_STATE.PREPARED
					|| currentPlayerState == PLAYER_STATE.COMPLETE) {
				mp.stop();
				currentPlayerState = PLAYER_STATE.STOPPED;
				Log.d(TAG, "- player is stopped");
			}
			mp.reset();
			currentPlayerState = PLAYER_STATE.IDLE;
			Log.d(TAG, "- player is idle (through reset)");
		} else {
			Log.d(TAG, " - no player !");
		}
		if (audioManager != null) {
			audioManager.abandonAudioFocus(mOnAudioFocusChangeListener);
		}
		hideNotification();
		Log.v(TAG, "exit stop()");
	}

	/**
	 * ArrayList.remove drops only the first match, so a listener added twice needs two calls.
	 */
	public void unregisterListener(StreamPlayerListener streamPlayerListener) {
		Log.v(TAG, "unregisterListener " + streamPlayerListener);
		streamPlayerListeners.remove(streamPlayerListener);
	}

	/**
	 * Plays a raw resource when resourceId is non-zero. A value of 0 only resumes a paused
	 * player.
	 */
	public void play(int resourceId,boolean looping) {
		Log.v(TAG, "enter play(" + resourceId + ")");


		// Focus is requested before any state check, including the resume-only case.
		audioManager = (AudioManager) getApplicationContext()
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.requestAudioFocus(mOnAudioFocusChangeListener,
				// Use the music stream.
				AudioManager.STREAM_MUSIC,
				// Request permanent focus.
				AudioManager.AUDIOFOCUS_GAIN);

		if (resourceId == 0 && currentPlayerState == PLAYER_STATE.PAUSED) {
			Log.d(TAG, " -> start stream as it is paused");
			onPrepared(mp);
			Log.v(TAG, "exit play(" + currentUrl + ")");
			return;
		}
		// Same teardown as the URL path, but with no END check, since onDestroy nulls the player
		// and the null check below covers it.
		if (currentPlayerState == PLAYER_STATE.PAUSED
				|| currentPlayerState == PLAYER_STATE.STARTED
				|| currentPlayerState == PLAYER_STATE.COMPLETE) {
			mp.stop();
			currentPlayerState = PLAYER_STATE.STOPPED;
			Log.d(TAG, "player is stopped");
			mp.reset();
			currentPlayerState = PLAYER_STATE.IDLE;
			Log.d(TAG, "player is idle");
		} else if (currentPlayerState == PLAYER_STATE.PREPARING) {
			mp.reset();
			currentPlayerState = PLAYER_STATE.IDLE;
		}
		try {
			if (mp == null || currentPlayerState == PLAYER_STATE.ERROR) {
				if (mp != null) {
					mp.release();
				}
				mp = new MediaPlayer();
				currentPlayerState = PLAYER_STATE.IDLE;
				Log.d(TAG, " - player is idle");
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				mp.setOnErrorListener(this);
				mp.setOnInfoListener(this);
				mp.setOnBufferingUpdateListener(this);
				mp.setOnCompletionListener(this);
				mp.setOnPreparedListener(this);
				Log.d(TAG, " - added all listeners");
			}

			// A raw resource is prepared synchronously with prepare, so no prepare timeout is
			// involved on this path.
			if (currentPlayerState == PLAYER_STATE.IDLE) {

				if (resourceId != 0) {
					AssetFileDescriptor afd = this.getResources().openRawResourceFd(resourceId);

					// The resource descriptor is closed right after setDataSource and before
					// prepare, so it does not outlive this call.
					mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
					// With looping true the player repeats the resource and onCompletion is not
					// reached at its end.
					mp.setLooping(looping);
					afd.close();

					mp.prepare();
					// onPrepared starts the player; STARTED sends the next block to its else branch,
					// so prepareAsync is not called on a player that is already prepared. No prepare
					// timeout is armed on this path.
					onPrepared(mp);

				}

				Log.d(TAG,
						" - set data source: " + resourceId);
			}

			// With a non-zero resource the state is STARTED by this point, so only the log-only
			// else branch runs.
			if (currentPlayerState == PLAYER_STATE.IDLE) {

				Log.d(TAG, " - start to prepare async");
				mp.prepareAsync();
				Log.d(TAG, " - finished to prepare async");
				currentPlayerState = PLAYER_STATE.PREPARING;
			} else {
				Log.d(TAG, " - start to prepare");
				Log.d(TAG, " - finished prepared");
			}

		} catch (IllegalArgumentException e) {
			Log.e(TAG, "illegal argument error while setting data source", e);
		} catch (IllegalStateException e) {
			Log.e(TAG, "illegal state error while setting data source", e);
		} catch (IOException e) {
			Log.e(TAG, "i/o error while setting data source", e);
		}

		Log.d(TAG, "exit play()");
	}


}
