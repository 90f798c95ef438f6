/*
 * Fans DAB player events out to five static listener lists, one per listener interface, so every
 * instance shares the same registrations. Subclasses call the protected notify methods as events
 * arrive. Each notify method walks its list and logs, rather than propagates, any exception a
 * listener throws, so one failing listener does not stop the rest. The start, stop, prepare and
 * channel-found paths also drive the shared Player before the listeners hear of the event.
 * Registration skips duplicates by equals, so unregistering removes the single entry.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.ChannelListener;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBChannelSignal;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerDataChanged;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerError;
import com.pelrivo.android.saw.library.mediaplayer.DAB.listener.DMBPlayerEvent;
import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannel;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.podcast.ZPreferences;

import java.util.ArrayList;

public abstract class CallBackNotifier extends HeadSetHandler {

	public static final String TAG = CallBackNotifier.class.getSimpleName();

	/**
	 * Static, so a listener registered through any instance is notified by every instance, and
	 * stays registered until it is unregistered.
	 */
	private static ArrayList<DMBPlayerEvent> eventListeners = new ArrayList<DMBPlayerEvent>();
	private static ArrayList<DMBPlayerError> errorListeners = new ArrayList<DMBPlayerError>();
	private static ArrayList<ChannelListener> channelListeners = new ArrayList<ChannelListener>();
	private static ArrayList<DMBChannelSignal> channelSignalListeners = new ArrayList<DMBChannelSignal>();
	private static ArrayList<DMBPlayerDataChanged> dataListeners = new ArrayList<DMBPlayerDataChanged>();

	public CallBackNotifier(Context context) {
		super(context);
	}

	/**
	 * Static so callers can signal a lost channel without an instance; it only notifies channel
	 * listeners and changes no player state.
	 */
	protected static void notifyChannelLost() {
		for (ChannelListener lister : channelListeners) {
			try {
				lister.onChannelLost();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	/**
	 * Before notifying, switches an ongoing live stream over to DAB. All four conditions must
	 * hold, and the preferDABStream setting reads as false when unset, so by default nothing is
	 * restarted. The Player is stopped first and then this handler's start() runs, so listeners
	 * hear of the found channel after the switch.
	 */
	protected void notifyChannelFound() {
		// Re-Connect to DAB only if player is in playing mode AND type is LIVE
		if (Player.getInstance().isPlaying()
				&& Player.getInstance().builder().dataObject().type() == StreamType.LIVE
				&& ZPreferences
						.with(context)
						.getBoolean(
								context.getString(R.string.setting_key_preferDABStream),
								false) && getChannel() != null) {
			Player.getInstance().stop();
			this.start();
		}

		for (ChannelListener lister : channelListeners) {
			try {
				lister.onChannelFound();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyChannelNotFound() {
		for (DMBChannelSignal lister : channelSignalListeners) {
			try {
				lister.onChannelNotFound();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyChannelScanProgressChanged(boolean isScanning,
			int progress) {
		for (DMBChannelSignal lister : channelSignalListeners) {
			try {
				lister.onChannelScanProgressChanged(isScanning, progress);
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyChannelSignalListeners(ArrayList<DABChannel> channels) {
		for (DMBChannelSignal lister : channelSignalListeners) {
			try {
				lister.onChannelSignalReceived(channels);
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyDABError() {
		for (DMBPlayerEvent lister : eventListeners) {
			try {
				lister.onDABError();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyDABPrepare(boolean buffering) {
		// The context must be the app's Application subclass, since the current stream object is
		// read from it; the Player hears of buffering before the DAB event listeners do.
		Player.getInstance().notifyOnBuffering(((Application) context).getCurrentStreamDataObject(), buffering);
		
		for (DMBPlayerEvent lister : eventListeners) {
			try {
				lister.onDABPrepare(buffering);
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyDABStart() {
		// The Player notification is wrapped on its own, so a failure there, including a context
		// that is not the Application subclass, is logged and the event listeners are still told.
		try {
			Player.getInstance().notifyOnStart(
					((Application) context).getCurrentStreamDataObject());
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		
		for (DMBPlayerEvent lister : eventListeners) {
			try {
				lister.onDABStart();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyDABStop() {
		// Same order as the start path: the Player first, then the listeners, with each failure
		// logged independently.
		try {
			Player.getInstance().notifyOnStop(
					((Application) context).getCurrentStreamDataObject(), false);
		} catch (Exception e) {
			Log.w(TAG, e);
		}
		
		for (DMBPlayerEvent lister : eventListeners) {
			try {
				lister.onDABStop();
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyDataListenersOnImageChanged(Bitmap bmp) {
		for (DMBPlayerDataChanged lister : dataListeners) {
			try {
				lister.onImageChanged(bmp);
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyDataListenersOnTextChanged(String text) {
		for (DMBPlayerDataChanged lister : dataListeners) {
			try {
				lister.onTextChanged(text);
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	protected void notifyErrorListeners(int errorCode) {
		for (DMBPlayerError lister : errorListeners) {
			try {
				lister.onDMBPlayerError(errorCode);
			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}
	}

	public void registerForPlayerChannel(ChannelListener object) {
		// contains() compares with equals, so an equal listener is kept only once and registering
		// it again does nothing.
		if (!channelListeners.contains(object)) {
			channelListeners.add(object);
		}
	}

	public void registerForPlayerDataChanged(DMBPlayerDataChanged object) {
		if (!dataListeners.contains(object)) {
			dataListeners.add(object);
		}
	}

	public void registerForPlayerError(DMBPlayerError object) {
		if (!errorListeners.contains(object)) {
			errorListeners.add(object);
		}
	}

	public void registerForPlayerEvent(DMBPlayerEvent object) {
		if (!eventListeners.contains(object)) {
			eventListeners.add(object);
			// A newly added event listener that joins while playback is running is brought up to
			// date by sending start again. This reaches every registered event listener and the
			// Player, not only the new one.
			if (isPlaying()) {
				notifyDABStart();
			}
		}
	}

	public void registerForPlayerSignalReceived(DMBChannelSignal object) {
		if (!channelSignalListeners.contains(object)) {
			channelSignalListeners.add(object);
		}
	}

	/**
	 * Returns true only if the listener was present; since registration never stores duplicates,
	 * the one remove() takes it out fully. The other unregister methods follow the same contract.
	 */
	public boolean unregisterForPlayerChannel(ChannelListener object) {
		boolean removed = false;
		if (channelListeners.contains(object)) {
			channelListeners.remove(object);
			removed = true;
		}

		return removed;
	}

	public boolean unregisterForPlayerDataChanged(DMBPlayerDataChanged object) {
		boolean removed = false;
		if (dataListeners.contains(object)) {
			dataListeners.remove(object);
			removed = true;
		}

		return removed;
	}

	public boolean unregisterForPlayerError(DMBPlayerError object) {
		boolean removed = false;
		if (errorListeners.contains(object)) {
			errorListeners.remove(object);
			removed = true;
		}

		return removed;
	}

	public boolean unregisterForPlayerEvent(DMBPlayerEvent object) {
		boolean removed = false;
		if (eventListeners.contains(object)) {
			eventListeners.remove(object);
			removed = true;
		}

		return removed;
	}

	public boolean unregisterForPlayerSignalReceived(DMBChannelSignal object) {
		boolean removed = false;
		if (channelSignalListeners.contains(object)) {
			channelSignalListeners.remove(object);
			removed = true;
		}

		return removed;
	}

}
