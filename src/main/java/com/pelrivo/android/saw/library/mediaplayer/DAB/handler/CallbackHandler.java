/*
 * Receives callbacks from the DMB layer, keeps the playing flag, volume and audio focus in step
 * with them, and relays each to the listener lists through the matching notify method. The
 * constructor opens DMB and, only if that succeeds, wires the event, signal, data, video and audio
 * callbacks and checks the headset. Losing the channel or unplugging the headset while playing
 * stops DAB and hands playback to the IP stream through startIpPlayer.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.handler;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;

import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.AudioCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.DataCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.EventCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.SignalCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.callback.handler.VideoCallback;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.ChannelListener;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBChannelSignal;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerDataChanged;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerError;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerEvent;
import com.pelrivo.android.saw.library.mediaplayer.DAB.receiver.HeadsetIntentReceiver;
import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannel;
import com.pelrivo.android.saw.library.podcast.ZPreferences;
import com.pelrivo.android.saw.library.util.Internet;

import java.util.ArrayList;

public abstract class CallbackHandler extends DMBHandler implements DMBPlayerError,
		ChannelListener, DMBChannelSignal, DMBPlayerDataChanged,
		DMBPlayerEvent, AudioManager.OnAudioFocusChangeListener {

	public static final String TAG = CallbackHandler.class.getSimpleName();
	/**
	 * Error code sent to the error listeners when no headset is found at construction.
	 */
	public int headPhoneMissing = -998;
	private int streamType = AudioManager.STREAM_MUSIC;
	private int durationHint = AudioManager.AUDIOFOCUS_GAIN;
	private AudioManager mAudioMgr;
	private HeadsetIntentReceiver receiver;

	protected CallbackHandler(Context context) {
		super(context);

		// When openDMB fails the constructor returns here, leaving the callbacks, audio manager
		// and headset receiver unset.
		isSupported = openDMB();
		if (!isSupported)
			return;

		mInitEventCallback = new EventCallback(this);
		mFindSignalCallback = new SignalCallback(this);
		mDataCallback = new DataCallback(this, this);
		mVideoCallback = new VideoCallback();
		mAudioCallback = new AudioCallback();

		mAudioMgr = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		receiver = new HeadsetIntentReceiver();
		// Registering for the sticky headset-plug broadcast returns its last intent, whose state
		// extra is 1 when plugged. A null intent or a missing extra counts as unplugged, so the
		// error listeners get headPhoneMissing (-998).
		Intent intent = context.registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));
		int state = (intent != null ? intent.getIntExtra("state", 0) : 0);
		boolean isConnected = (state == 1);

		if (!isConnected) {
			this.notifyErrorListeners(headPhoneMissing);
		}
	}

	private void requestAudioFocus(int streamType, int durationHint) {
		mAudioMgr.requestAudioFocus(this, streamType, durationHint);
	}

	@Override
	protected void abandonAudioFocus() {
		mAudioMgr.abandonAudioFocus(this);
	}

	public boolean isChannelAvailable() {
		return getChannel() != null;
	}

	public boolean isSupported() {
		return isSupported;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		durationHint = focusChange;

		// Gain restores the volume and reports start. Every other change, including transient loss
		// and ducking, mutes and reports stop, while the isPlaying flag is left untouched.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			setDMBVolume(1);
			notifyDABStart();
		} else {
			setDMBVolume(0);
			notifyDABStop();
		}
	}

	@Override
	public void onChannelFound() {
		// Set DAB-Channel as current channel
		dataDMB(4100, 1);

		this.notifyChannelFound();
	}

	@Override
	public void onChannelLost() {
		// Only a running DAB session is switched to IP. The channel is cleared before listeners
		// are told, so isChannelAvailable() already returns false for them.
		if (isPlaying()) {
			stop();
			setChannel(null);
			startIpPlayer();
		}
		CallBackNotifier.notifyChannelLost();
	}

	@Override
	public void onChannelNotFound() {
		this.notifyChannelNotFound();
	}

	@Override
	public void onChannelScanProgressChanged(boolean isScanning, int progress) {
		this.notifyChannelScanProgressChanged(isScanning, progress);
	}

	@Override
	public void onChannelSignalReceived(ArrayList<DABChannel> channels) {
		// Listeners receive the channels before the channel is switched back and exitDMB runs.
		this.notifyChannelSignalListeners(channels);

		// Set IP-Channel as current channel
		dataDMB(4100, 0);

		exitDMB();
	}

	@Override
	public void onDABError() {
		setIsPlaying(false);
		abandonAudioFocus();

		notifyDABError();
	}

	@Override
	public void onDABPrepare(boolean buffering) {
		notifyDABPrepare(buffering);
	}

	@Override
	public void onDABStart() {
		// The volume is raised and the flag set before focus is requested. Here focus is asked for
		// with AUDIOFOCUS_GAIN and the configured streamType, not with durationHint.
		setDMBVolume(1);

		setIsPlaying(true);
		requestAudioFocus(streamType, AudioManager.AUDIOFOCUS_GAIN);

		notifyDABStart();
	}

	@Override
	public void onDABStop() {
		// Clears the flag and releases focus before the listeners and the Player hear of the stop;
		// onDABError follows the same steps.
		setIsPlaying(false);
		abandonAudioFocus();

		notifyDABStop();
	}

	@Override
	public void onDMBPlayerError(int error) {
		notifyErrorListeners(error);
	}

	@Override
	public void onImageChanged(Bitmap bmp) {
		notifyDataListenersOnImageChanged(bmp);
	}

	@Override
	public void onTextChanged(String text) {
		notifyDataListenersOnTextChanged(text);
	}

	public void setDurationHint(int durationHint) {
		this.durationHint = durationHint;
	}

	@Override
	public void setHeadSetPlugged(boolean plugged) {
		// Repeated reports of the same state are ignored, so a plug event only rescans or tears
		// down on a real change.
		if (plugged == headSetPlugged)
			return; // Nothing to do here

		super.setHeadSetPlugged(plugged);

		if (plugged) { // Enable DAB
			scanWithTimer();
		} else { // Disable DAB
			setChannel(null);
			CallBackNotifier.notifyChannelLost();
			stopScanWithTimer();

			// The useLowQualityStreamOnMobile setting defaults to true. Only when it is explicitly
			// off is preferHighQualityStream overwritten with whether the device is on WiFi at
			// that moment.
			if (!ZPreferences
					.with(context)
					.getBoolean(
							context.getString(R.string.setting_key_useLowQualityStreamOnMobile),
							true)) {
				ZPreferences
						.with(context)
						.putBoolean(
								context.getString(R.string.setting_key_preferHighQualityStream),
								Internet.isConnectedViaWiFi(context));
			}

			if (isPlaying()) { // Start IP player
				stop();
				startIpPlayer();
			}
		}
	}

	public void setStreamType(int streamType) {
		this.streamType = streamType;
	}

	public void setSupported(boolean isSupported) {
		// Exits DMB before the flag is cleared; setting true does not reopen it.
		if (!isSupported) {
			exitDMB();
		}
		this.isSupported = isSupported;
	}

}
