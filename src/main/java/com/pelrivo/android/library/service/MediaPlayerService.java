/*
 * Runs one android MediaPlayer inside a bound service and keeps its playback state in its own enum
 * field, which is set after every player call and callback. A client binds through LocalBinder,
 * sets a MediaInfos with setCurrentMediaInfos and calls play(). play() either resumes the loaded
 * media or resets the player and loads a new source, preparing local media synchronously and
 * remote media asynchronously under a Handler timeout. onPrepared seeks if asked, starts playback,
 * notifies the registered listeners and shows a foreground notification; stop, pause, completion
 * and errors remove it again. Audio focus changes, media button intents and call events (when
 * READ_PHONE_STATE is granted) drive pause, stop and play, and every entry point expects onCreate
 * to have built the listener list and audio manager.
 */
package com.pelrivo.android.library.service;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.pelrivo.android.library.data.BaseDataObject;
import com.pelrivo.android.library.listener.IncomingCallListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * service that handles media playback
 * 
 */
public class MediaPlayerService extends Service implements
	IncomingCallListener.OnIncomingCallListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
	MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener,
	AudioManager.OnAudioFocusChangeListener {

    private static final String TAG = MediaPlayerService.class.getSimpleName();
    /**
     * own error code reported when preparing the player times out
     */
    public static int MEDIA_ERROR_TIMEOUT = 4242;
    /**
     * 30 * 1000 ms is 30 seconds; it is the starting value of prepareTimeout and can be replaced
     * through setPrepareTimeout.
     */
    private static final long DEFAULT_PREPARE_TIMEOUT = 30 * 1000L;
    /**
     * The same id names the channel created on Android O and above and the channel the
     * notification builder posts to, so the two must stay equal.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "media_playback";

    /**
     * Follows the states of the MediaPlayer state machine; the player cannot be asked for its
     * state, so the service assigns one of these after each call. The field holding it is null
     * until play first creates a player.
     */
    private enum PLAYER_STATE {
	IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETE, ERROR, END
    }

    /**
     * Callbacks fire in the order playback moves: onStreamStop before the player is stopped,
     * onStreamStart after start, onStreamComplete after the state is already COMPLETE.
     */
    public interface MediaPlayerListener {
	void onStreamStart();

	void onStreamStop();

	void onStreamPause();

	void onStreamError(int what, int extra);

	void onStreamComplete();
    }

    /**
     * wrapper with all relevant information for MediaPlayer
     */
    public static class MediaInfos {

	/**
	 * play() takes the raw resource only when resourceUrl is null and resourceId is non-zero;
	 * otherwise it passes resourceUrl to the player.
	 */
	public String resourceUrl;
	public int resourceId;
	/**
	 * Chooses synchronous preparation when true and asynchronous preparation with a timeout when
	 * false; the resource id constructors always set it to true.
	 */
	public boolean isLocal;
	public BaseDataObject playingBDO;
	public NotifactionInfos notifactionInfos;
	/**
	 * Read only in onPrepared, where startPosition (milliseconds given to seekTo) is applied on a
	 * fresh start but not when resuming from PAUSED.
	 */
	public boolean needsSeek;
	public int startPosition;

	public MediaInfos(String s_resourceUrl, boolean u_isLocal, BaseDataObject bdo, NotifactionInfos s_notifactionInfos) {
	    super();
	    this.resourceUrl = s_resourceUrl;
	    this.isLocal = u_isLocal;
	    this.playingBDO = bdo;
	    this.notifactionInfos = s_notifactionInfos;
	    this.startPosition = 0;
	    this.needsSeek = false;
	}

	public MediaInfos(int u_resourceId, BaseDataObject bdo, NotifactionInfos s_notifactionInfos) {
	    super();
	    this.resourceId = u_resourceId;
	    this.isLocal = true;
	    this.playingBDO = bdo;
	    this.notifactionInfos = s_notifactionInfos;
	    this.startPosition = 0;
	    this.needsSeek = false;
	}

	public MediaInfos(String s_resourceUrl, boolean u_isLocal, BaseDataObject bdo, NotifactionInfos s_notifactionInfos, boolean u_needsSeek,
		int u_startPosition) {
	    super();
	    this.resourceUrl = s_resourceUrl;
	    this.isLocal = u_isLocal;
	    this.playingBDO = bdo;
	    this.notifactionInfos = s_notifactionInfos;
	    this.startPosition = u_startPosition;
	    this.needsSeek = u_needsSeek;
	}

	public MediaInfos(int u_resourceId, BaseDataObject bdo, NotifactionInfos s_notifactionInfos, boolean u_needsSeek, int u_startPosition) {
	    super();
	    this.resourceId = u_resourceId;
	    this.isLocal = true;
	    this.playingBDO = bdo;
	    this.notifactionInfos = s_notifactionInfos;
	    this.startPosition = u_startPosition;
	    this.needsSeek = u_needsSeek;
	}

	@Override
	public String toString() {
	    // Leaves out resourceId, so a raw resource media shows null in the first field.
	    return resourceUrl + " | " + notifactionInfos + " | " + playingBDO;
	}
    }

    /**
     * infos for notification handling
     */
    public static class NotifactionInfos {
	/**
	 * Also used as the notification id passed to startForeground, so it doubles as the identity of
	 * the foreground notification.
	 */
	private int smallIcon;
	private Bitmap largeIcon;
	private String title;
	private String text;
	/**
	 * Activity class that the notification's PendingIntent opens when the notification is tapped.
	 */
	private Class targetIntentClass;

	/**
	 * Delegates with a null large icon, which makes startForeground skip setLargeIcon.
	 */
	public NotifactionInfos(int u_smallIcon, String s_title, String s_text, Class u_targetIntentClass) {
	    this(u_smallIcon, null, s_title, s_text, u_targetIntentClass);
	}

	public NotifactionInfos(int u_smallIcon, Bitmap u_largeIcon, String s_title, String s_text, Class u_targetIntentClass) {
	    super();
	    this.smallIcon = u_smallIcon;
	    this.largeIcon = u_largeIcon;
	    this.title = s_title;
	    this.text = s_text;
	    this.targetIntentClass = u_targetIntentClass;
	}
    }

    /**
     * @return the currentMediaInfos
     */
    public MediaInfos getCurrentMediaInfos() {
	return currentMediaInfos;
    }

    /**
     * @return the duration of the stream
     */
    public int getDuration() {
	if (currentMediaInfos != null) {
	    // Duration is read only outside IDLE and PREPARING. With no media, no player or one of
	    // those states the method falls through and returns 1 as a placeholder value.
	    if (mp != null && currentPlayerState != PLAYER_STATE.IDLE && currentPlayerState != PLAYER_STATE.PREPARING) {
		return mp.getDuration();
	    } else {
		Log.w(TAG, "android MediaPlayer supports getDuration only while not in idle state");
	    }
	}
	Log.i(TAG, "can't determine duration: " + currentMediaInfos);
	return 1;

    }

    /**
     * @return the current position of the stream
     */
    public int getCurrentPosition() {
	if (currentMediaInfos != null) {
	    // Unlike getDuration only IDLE is excluded here, so a PREPARING player is still asked for
	    // its position; the same fallback value 1 is returned otherwise.
	    if (mp != null && currentPlayerState != PLAYER_STATE.IDLE) {
		return mp.getCurrentPosition();
	    } else {
		Log.w(TAG, "android MediaPlayer supports getCurrentPosition only while not in idle state");
	    }
	}
	Log.i(TAG, "can't determine currentPosition: " + currentMediaInfos);
	return 1;
    }

    /**
     * used mediaPlayer
     */
    private MediaPlayer mp = null;
    /**
     * registered streamListeners
     */
    private List<MediaPlayerListener> streamPlayerListeners = null;
    /**
     * Set in onCreate; play, hideNotification and onDestroy use it to request and abandon audio
     * focus with this service as the focus listener.
     */
    private AudioManager audioManager;

    private PhoneStateListener phoneStateListener;
    /**
     * Set only when a call interrupts playback that was in STARTED, and cleared once
     * onCallInteruptEnded has called play again, so a call during pause does not start playback
     * afterwards.
     */
    private boolean resumeToPlayAfterCallInterruptEnded = false;

    /**
     * initial state for player
     */
    private PLAYER_STATE currentPlayerState = null;
    /**
     * infos to media, that's playing, but completely not started resource with status "preparing"
     */
    private MediaInfos playingMediaInfos = null;
    /**
     * current media object to play
     */
    private MediaInfos currentMediaInfos = null;

    /**
     * Time in milliseconds at which asynchronous preparation began; onPrepared logs the elapsed
     * time and resets it to 0, and 0 means no timing is running.
     */
    private long prepareStartTime;

    /**
     * Delay in milliseconds for the timeout message; read each time an asynchronous preparation is
     * armed.
     */
    private long prepareTimeout = DEFAULT_PREPARE_TIMEOUT;

    /**
     * Uses message what 1 as the only prepare timeout message; play() posts it delayed, and stop,
     * onPrepared and onError remove it. On delivery it routes a timeout through onError with the
     * current player, as if the player had failed.
     */
    private Handler prepareTimeoutHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    Log.w(TAG, "catched timeout (" + prepareTimeout + ")");
	    onError(mp, MediaPlayerService.MEDIA_ERROR_TIMEOUT, 0);
	}
    };

    /**
     * Hands in-process bound clients the service instance itself, so they call its public methods
     * directly.
     */
    public class LocalBinder extends Binder {
	public MediaPlayerService getService() {
	    return MediaPlayerService.this;
	}
    }

    /**
     * stops and resets the player, may be called from outside
     */
    public void stop() {
	// Listeners hear about the stop before teardown. The player is stopped only in states where
	// MediaPlayer.stop is allowed, then always reset to IDLE. playingMediaInfos is kept, so a
	// later play() of the same URL passes the resume check, finds IDLE and loads the source again.
	Log.v(TAG, "enter stop()");
	Log.d(TAG, "Stopping sssss");
	if (mp != null) {
	    /** notify about stream stop before player stop */
	    for (MediaPlayerListener streamPlayerObserver : streamPlayerListeners) {
		streamPlayerObserver.onStreamStop();
	    }

	    // Drops a pending timeout so it cannot raise onError on a player that was just reset.
	    prepareTimeoutHandler.removeMessages(1);
	    if (currentPlayerState == PLAYER_STATE.PREPARED || currentPlayerState == PLAYER_STATE.STARTED || currentPlayerState == PLAYER_STATE.PAUSED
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
	hideNotification(true);
	Log.v(TAG, "exit stop()");
    }

    /**
     * Only a STARTED player is paused. The notification is removed in every case, but audio focus
     * is kept so a focus regain can still reach onAudioFocusChange and resume.
     */
    public void pause() {
	Log.v(TAG, "enter pause()");
	if (mp != null && currentPlayerState == PLAYER_STATE.STARTED) {
	    mp.pause();
	    currentPlayerState = PLAYER_STATE.PAUSED;
	    Log.d(TAG, "paused");
	}
	hideNotification(false);
	Log.v(TAG, "exit pause()");
    }

    /**
     * stopForeground(true) removes the notification as well as the foreground status; giveUpFocus
     * also releases audio focus, so false is used when playback may resume.
     */
    public void hideNotification(boolean giveUpFocus) {
	/** hide system service */
	if (giveUpFocus) {
	    audioManager.abandonAudioFocus(this);
	}
	stopForeground(true);
    }

    /**
     * Needs setCurrentMediaInfos first and returns early without media or without audio focus. It
     * compares currentMediaInfos to playingMediaInfos: for the same object or URL in PAUSED or
     * PREPARED it only resumes; otherwise it resets the player, loads the source and prepares it.
     */
    public void play() {
	Log.v(TAG, "enter play(" + currentMediaInfos + ")");
	if (currentMediaInfos == null) {
	    Log.w(TAG, "called play without currentMediaInfos");
	    return;
	}

	// Focus is requested before any player change, so a refused request leaves the player as it
	// was.
	int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	    // could not get audio focus.
	    Log.w(TAG, "can't start playback as we can't get the audio focus");
	    return;
	}

	/** remember old playing URL */
	String oldUrl = playingMediaInfos == null ? null : playingMediaInfos.resourceUrl;

	/** replay when resource is identical */
	if ((currentMediaInfos.resourceUrl == null && currentMediaInfos.resourceId == 0) || currentMediaInfos == playingMediaInfos
		|| (currentMediaInfos.resourceUrl != null && currentMediaInfos.resourceUrl.equals(oldUrl))) {
	    // Reached for media without URL or id, the same object as the loaded one, or an equal URL.
	    // Example: URL "a" loaded and PAUSED, play() with another MediaInfos of URL "a" resumes;
	    // if STARTED, it falls through and reloads "a" from the start.
	    Log.d(TAG, "no change in stream url: " + currentMediaInfos.resourceUrl);

	    /** only make start if player is paused or prepared */
	    if (currentPlayerState == PLAYER_STATE.PAUSED || currentPlayerState == PLAYER_STATE.PREPARED) {
		Log.d(TAG, " -> start media as it is paused or prepared");
		onPrepared(mp);
		return;
	    }
	    // A different media object without its own URL or id takes over the loaded source, so the
	    // reload below plays the previous resource again.
	    if (playingMediaInfos != null && currentMediaInfos != playingMediaInfos) {
		currentMediaInfos.resourceUrl = playingMediaInfos.resourceUrl;
		currentMediaInfos.resourceId = playingMediaInfos.resourceId;
	    }
	}

	Log.d(TAG, "change stream from " + oldUrl + " to " + currentMediaInfos.resourceUrl);

	/** clean up old playing */
	if (currentPlayerState == PLAYER_STATE.PAUSED || currentPlayerState == PLAYER_STATE.STARTED || currentPlayerState == PLAYER_STATE.COMPLETE
		|| currentPlayerState == PLAYER_STATE.PREPARED || currentPlayerState == PLAYER_STATE.PREPARING) {
	    // COMPLETE and PREPARING go straight to reset without stop; the other listed states are
	    // stopped first, and all of them end in IDLE.
	    if (currentPlayerState != PLAYER_STATE.COMPLETE && currentPlayerState != PLAYER_STATE.PREPARING) {
		mp.stop();
		currentPlayerState = PLAYER_STATE.STOPPED;
		Log.d(TAG, "player is stopped");
	    }
	    mp.reset();
	    currentPlayerState = PLAYER_STATE.IDLE;
	    Log.d(TAG, "player is idle");
	}

	/** change Url if new one is not identical */
	playingMediaInfos = currentMediaInfos;
	try {
	    // The player is created on the first call and again after onDestroy released it; the
	    // service registers itself for every player callback.
	    if (mp == null) {
		mp = new MediaPlayer();
		currentPlayerState = PLAYER_STATE.IDLE;
		Log.d(TAG, " - player is idle");
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		/** add listeners */
		mp.setOnErrorListener(this);
		mp.setOnInfoListener(this);
		mp.setOnBufferingUpdateListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
		Log.d(TAG, " - added all listeners");
	    }

	    // From ERROR or END only reset leads back to IDLE, where a data source can be set.
	    if (currentPlayerState == PLAYER_STATE.ERROR || currentPlayerState == PLAYER_STATE.END) {
		mp.reset();
		currentPlayerState = PLAYER_STATE.IDLE;
		Log.d(TAG, " - player is idle due reset");
	    }
	    /** first preparation */
	    if (currentPlayerState == PLAYER_STATE.IDLE) {
		Log.d(TAG, " - set data source: " + currentMediaInfos.resourceUrl);
		// A null URL with a non-zero id selects the raw resource, given to the player as a
		// descriptor, offset and length within the packaged resource.
		if (currentMediaInfos.resourceUrl == null && currentMediaInfos.resourceId != 0) {
		    AssetFileDescriptor afd = getResources().openRawResourceFd(currentMediaInfos.resourceId);
		    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    // MediaPlayer documents that the caller may close the descriptor once setDataSource
		    // has returned.
		    afd.close();
		} else {
		    mp.setDataSource(currentMediaInfos.resourceUrl);
		}
		mp.setLooping(false);
		if (currentMediaInfos.isLocal) {
		    Log.d(TAG, " - start to prepare");
		    /** local resource: prepared synchronously */
		    mp.prepare();
		    Log.d(TAG, " - finished prepared");
		    // Called directly so playback starts within this same call; the state is never set to
		    // PREPARED on this path, onPrepared moves it to STARTED.
		    onPrepared(mp);
		} else {
		    Log.d(TAG, " - start to prepare async");
		    /** network resource: prepared asynchronously */
		    prepareStartTime = new Date().getTime();
		    mp.prepareAsync();
		    Log.d(TAG, " - finished to prepare async");
		    // PREPARING is recorded after prepareAsync returns; onPrepared or onError later moves
		    // it on.
		    currentPlayerState = PLAYER_STATE.PREPARING;
		    /**
		     * timeout in case neither onPrepared nor onError gets called
		     */
		    prepareTimeoutHandler.removeMessages(1);
		    // Removing any earlier message first keeps at most one timeout pending, timed from
		    // this preparation.
		    prepareTimeoutHandler.sendEmptyMessageDelayed(1, prepareTimeout);
		}
	    } else {
		// The player is in a state other than IDLE after the cleanup above, so it is not reloaded
		// and onPrepared starts it as it stands.
		Log.d(TAG, " - start to prepare");
		Log.d(TAG, " - finished prepared");
		onPrepared(mp);
	    }
	} catch (IllegalArgumentException e) {
	    // Failures while loading are only logged: no listener is told and the state keeps its last
	    // value.
	    Log.e(TAG, "illegal argument error while setting data source", e);
	} catch (IllegalStateException e) {
	    Log.e(TAG, "illegal state error while setting data source", e);
	} catch (IOException e) {
	    Log.e(TAG, "i/o error while setting data source", e);
	}
	Log.d(TAG, "exit play()");
	Log.v(TAG, "exit play(" + currentMediaInfos + ")");
    }

    /**
     * Plays a raw resource by id without touching currentMediaInfos or playingMediaInfos;
     * u_looping is applied to the loaded resource. An id of 0 means resume a paused player.
     */
    public void play(int u_resourceId, boolean u_looping) {
	Log.v(TAG, "enter play(" + u_resourceId + ")");

	int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

	if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
	    // could not get audio focus.
	    Log.w(TAG, "can't start playback as we can't get the audio focus");
	    return;
	}

	/** replay when resource is identical */
	if (u_resourceId == 0 && currentPlayerState == PLAYER_STATE.PAUSED) {
	    // Resumes through onPrepared, which reads currentMediaInfos.needsSeek, so
	    // currentMediaInfos must be set for this path too.
	    Log.d(TAG, " -> start stream as it is paused");
	    onPrepared(mp);
	    Log.v(TAG, "exit play(" + playingMediaInfos + ")");
	    return;
	}

	/** clean up old playing */
	if (currentPlayerState == PLAYER_STATE.PAUSED || currentPlayerState == PLAYER_STATE.STARTED || currentPlayerState == PLAYER_STATE.COMPLETE) {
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
	    if (mp == null) {
		mp = new MediaPlayer();
		currentPlayerState = PLAYER_STATE.IDLE;
		Log.d(TAG, " - player is idle");
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		/** add listeners */
		mp.setOnErrorListener(this);
		mp.setOnInfoListener(this);
		mp.setOnBufferingUpdateListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnPreparedListener(this);
		Log.d(TAG, " - added all listeners");
	    }

	    if (currentPlayerState == PLAYER_STATE.ERROR || currentPlayerState == PLAYER_STATE.END) {
		mp.reset();
		currentPlayerState = PLAYER_STATE.IDLE;
		Log.d(TAG, " - player is idle due reset");
	    }

	    if (currentPlayerState == PLAYER_STATE.IDLE) {
		if (u_resourceId != 0) {
		    /**
		     * initialize with the raw resource and prepare it synchronously
		     */
		    AssetFileDescriptor afd = getResources().openRawResourceFd(u_resourceId);
		    mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

		    mp.setLooping(u_looping);
		    afd.close();
		    mp.prepare();
		    // State becomes PREPARED after the synchronous prepare; this method calls neither
		    // start nor onPrepared on this path.
		    currentPlayerState = PLAYER_STATE.PREPARED;
		}
		Log.d(TAG, " - set data source: " + u_resourceId);
	    }

	    if (currentPlayerState == PLAYER_STATE.IDLE) {
		Log.d(TAG, " - start to prepare async");
		prepareStartTime = new Date().getTime();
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

    /**
     * Needs currentMediaInfos to be set; without notification infos only a warning is logged and
     * the service stays in the background. On Android O and above the channel is created on each
     * call, which is a no-op for an existing channel.
     */
    public void startForeground() {
	if (currentMediaInfos.notifactionInfos == null) {
	    Log.w(TAG, "notification info is null");
	} else {
	    /** start system service */
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW));
	    }
	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
	    builder.setSmallIcon(currentMediaInfos.notifactionInfos.smallIcon);
	    builder.setContentTitle(currentMediaInfos.notifactionInfos.title);
	    builder.setContentText(currentMediaInfos.notifactionInfos.text);
	    if (currentMediaInfos.notifactionInfos.largeIcon != null) {
		builder.setLargeIcon(currentMediaInfos.notifactionInfos.largeIcon);
	    }

	    /** notification click opens the target activity */
	    Intent intent = new Intent(this, currentMediaInfos.notifactionInfos.targetIntentClass);
	    // FLAG_IMMUTABLE exists from Android M on and is required for PendingIntents on Android S
	    // and above; FLAG_UPDATE_CURRENT replaces the extras of an existing intent with request
	    // code 0.
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
		    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
	    builder.setContentIntent(pendingIntent);
	    Notification notification = builder.build();
	    startForeground(currentMediaInfos.notifactionInfos.smallIcon, notification);
	}
    }

    /**
     * The list is created in onCreate and is an ArrayList, so one listener added twice is called
     * twice, and unregister removes one entry per call.
     */
    public void registerListener(MediaPlayerListener u_MediaPlayerListener) {
	Log.d(TAG, "registerListener: " + u_MediaPlayerListener);
	streamPlayerListeners.add(u_MediaPlayerListener);
    }

    public void unregisterListener(MediaPlayerListener u_MediaPlayerListener) {
	Log.v(TAG, "unregisterListener " + u_MediaPlayerListener);
	streamPlayerListeners.remove(u_MediaPlayerListener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelrivo.android.library.listener.IncomingCallListener.OnIncomingCallListener#onCallInterupt() if player is playing, interrupt it
     */
    @Override
    public void onCallInterupt() {
	/** if player is playing, interrupt it */
	Log.v(TAG, "enter interruptPlaying()");
	// Only a playing player is paused and flagged; pause keeps audio focus, so the later play()
	// can regain it.
	if (isPlaying()) {
	    pause();
	    resumeToPlayAfterCallInterruptEnded = true;
	    Log.d(TAG, "interruptPlaying");
	}
	Log.v(TAG, "exit interruptPlaying()");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.pelrivo.android.library.listener.IncomingCallListener.OnIncomingCallListener#onCallInteruptEnded()
     */
    @Override
    public void onCallInteruptEnded() {
	/** continue playing, when currently interrupted */
	if (resumeToPlayAfterCallInterruptEnded) {
	    // play() asks for focus again and, with the same media still PAUSED, resumes it; the flag
	    // is cleared whatever play() did.
	    play();
	    resumeToPlayAfterCallInterruptEnded = false;
	}
    }

    /**
     * test if player is playing
     */
    public boolean isPlaying() {
	// True only in STARTED, so PREPARING, PAUSED and the initial null state all count as not
	// playing.
	boolean returnBln = currentPlayerState == PLAYER_STATE.STARTED;
	Log.v(TAG, "isPlaying: " + returnBln);
	return returnBln;
    }

    /**
     * test if player hasn't completly started yet with status "preparing"
     */
    public boolean isPreparing() {
	boolean returnBln = currentPlayerState == PLAYER_STATE.PREPARING;
	Log.v(TAG, "isPreparing: " + returnBln);
	return returnBln;
    }

    /**
     * @param u_currentMediaInfos
     *            the currentMediaInfos to set
     */
    public void setCurrentMediaInfos(MediaInfos u_currentMediaInfos) {
	// Only stores the media; nothing is loaded until play(), which reloads when this is a
	// different object whose URL differs from the loaded one.
	this.currentMediaInfos = u_currentMediaInfos;
    }

    /**
     * 
     * @param u_timeout
     *            the new timeout value
     */
    public void setPrepareTimeout(long u_timeout) {
	// Applies to the next asynchronous preparation; a timeout already pending keeps its old delay.
	this.prepareTimeout = u_timeout;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
     */
    @Override
    public void onCompletion(MediaPlayer b_mediaPlayer) {
	Log.d(TAG, "onCompletion() ");

	/** state is changed before notification of listeners */
	currentPlayerState = PLAYER_STATE.COMPLETE;

	// Listeners see COMPLETE, so isPlaying already returns false during onStreamComplete.
	for (MediaPlayerListener streamPlayerObserver : streamPlayerListeners) {
	    streamPlayerObserver.onStreamComplete();
	}
	// Completion gives up audio focus as well as the notification.
	hideNotification(true);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.media.MediaPlayer.OnErrorListener#onError(android.media.MediaPlayer, int, int)
     */
    @Override
    public boolean onError(MediaPlayer b_mp, int b_what, int b_extra) {
	Log.w(TAG, "onError() " + b_what + " " + b_extra);

	// A player that still reports playing is left alone: its state is kept, no listener is told
	// and the notification stays.
	if (b_mp != null && b_mp.isPlaying()) {
	    Log.w(TAG, "strange behaviour (maybe 4.4.2 MediaPlayer bug): got playing MediaPlayer in error state");
	} else {
	    /**
	     * entry in preparation phase (through error or timeout) should be removed
	     */
	    prepareTimeoutHandler.removeMessages(1);

	    /** player still preparing after timeout has to be reset */
	    if (b_what == MEDIA_ERROR_TIMEOUT && b_mp != null) {
		// After a timeout the player may still be preparing, so it is reset to IDLE, although the
		// recorded state becomes ERROR; the next play() then resets it once more.
		b_mp.reset();
	    }

	    /** clean up */
	    currentPlayerState = PLAYER_STATE.ERROR;

	    /** notify listeners */
	    for (MediaPlayerListener streamPlayerObserver : streamPlayerListeners) {
		streamPlayerObserver.onStreamError(b_what, b_extra);
	    }
	    hideNotification(true);
	}
	// Returning true tells MediaPlayer the error was handled, which keeps it from calling
	// onCompletion afterwards.
	return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.media.MediaPlayer.OnInfoListener#onInfo(android.media.MediaPlayer, int, int)
     */
    @Override
    public boolean onInfo(MediaPlayer b_mp, int b_what, int b_extra) {
	Log.d(TAG, "onInfo() " + b_what + " " + b_extra);
	// Returning false marks the info as not handled; it is only logged.
	return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
     */
    @Override
    public void onPrepared(MediaPlayer b_mediaPlayer) {
	// Called by MediaPlayer after prepareAsync and directly from play() and play(int) to start or
	// resume. It needs currentMediaInfos to be non-null, as it reads needsSeek here and the
	// notification infos in startForeground.
	Log.d(TAG, "enter onPrepared()");
	/** entry in preparation phase should be removed as it finished */
	prepareTimeoutHandler.removeMessages(1);

	// Shows "-" when no asynchronous timing was running, such as on a resume from pause.
	Log.d(TAG, "preparing time: " + (prepareStartTime == 0 ? "-" : (new Date().getTime() - prepareStartTime)) + " ms");
	prepareStartTime = 0;

	// Seeks only on a fresh start whose media asks for it, so a resume from pause keeps its position.
	// startPosition is 0 unless set through the seek constructors.
	if (currentPlayerState != PLAYER_STATE.PAUSED && currentMediaInfos.needsSeek) {
	    b_mediaPlayer.seekTo(currentMediaInfos.startPosition);
	}
	// start is valid from PREPARED, PAUSED and COMPLETE; every start promotes the service to the
	// foreground again.
	b_mediaPlayer.start();
	currentPlayerState = PLAYER_STATE.STARTED;

	/** notify about stream start and start notification */
	for (MediaPlayerListener streamPlayerObserver : streamPlayerListeners) {
	    streamPlayerObserver.onStreamStart();
	}

	startForeground();

	Log.d(TAG, "player is started");
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onBind(android.content.Intent)
     */
    @Override
    public IBinder onBind(Intent intent) {
	return this.binder;
    }
    /**
     * Field initializers run while the service is constructed, so the binder exists before onBind
     * can be called.
     */
    private final IBinder binder = new LocalBinder();

    /*
     * (non-Javadoc)
     * 
     * @see android.media.MediaPlayer.OnBufferingUpdateListener#onBufferingUpdate(android.media.MediaPlayer, int)
     */
    @Override
    public void onBufferingUpdate(MediaPlayer b_mediaPlayer, int b_percent) {
	// Buffer progress in percent is only logged.
	Log.d(TAG, "onBufferingUpdate %:" + b_percent);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onCreate()
     */
    @Override
    public void onCreate() {
	Log.v(TAG, "enter onCreate");
	// Created here and never replaced; stop, onCompletion, onError, onPrepared and registration
	// all iterate or change this list.
	streamPlayerListeners = new ArrayList<MediaPlayerListener>();

	audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

	/** listen for incoming call events */
	if (checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == 0) {
	    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    phoneStateListener = new IncomingCallListener(this);
	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	} else {
	    Log.i(TAG, "no READ_PHONE_STATE permission. use only OnAudioFocusChangeListener");
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onDestroy()
     */
    @Override
    public void onDestroy() {
	Log.v(TAG, "enter onDestroy()");
	// LISTEN_NONE unregisters the call listener that onCreate registered.
	if (phoneStateListener != null) {
	    ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}
	audioManager.abandonAudioFocus(this);

	/**
	 * clean up
	 */
	if (mp != null) {
	    // release ends the player for good; mp is set to null so the next play() creates a new
	    // one.
	    mp.release();
	    currentPlayerState = PLAYER_STATE.END;
	    Log.d(TAG, "player is in end state (through release)");
	    mp = null;
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
	// The intent is null when the system restarts a sticky service, hence the null check; only the
	// play and pause key codes of a media button intent are acted on, others are ignored.
	int returnId = super.onStartCommand(intent, flags, startId);
	/** treat media button */
	if (intent != null) {
	    if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
		KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
		if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
		    Log.d(TAG, "onStartCommand => play");
		    play();
		} else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
		    Log.d(TAG, "onStartCommand => pause");
		    pause();
		}
	    }
	}
	return returnId;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.media.AudioManager.OnAudioFocusChangeListener#onAudioFocusChange(int)
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
	switch (focusChange) {
	case AudioManager.AUDIOFOCUS_GAIN:
	    /** resume playback */
	    Log.d(TAG, "gain audio focus after loss => play again");
	    // Audio focus comes back after a transient loss. With a paused player and the same URL,
	    // play() resumes. A player still playing or preparing is left as it is.
	    if (!isPlaying() && !isPreparing()) {
		play();
	    }
	    break;

	// stop() also abandons audio focus, so no GAIN is expected to restart playback afterwards.
	case AudioManager.AUDIOFOCUS_LOSS:
	    /** Lost focus for an unbounded amount of time: stop playback */
	    Log.d(TAG, "lost audio focus => stop");
	    stop();
	    break;

	// Ducking is left to the system; playback continues unchanged.
	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
	    /** Lost focus for a short time, but it's ok to keep playing at an attenuated level */
	    break;

	case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
	    /** Lost focus for a short time: pause playback without releasing the media player */
	    Log.d(TAG, "transient loss of audio focus => pause");
	    // pause keeps focus, so the later AUDIOFOCUS_GAIN above can resume the same media.
	    pause();
	    break;
	}
    }
}
