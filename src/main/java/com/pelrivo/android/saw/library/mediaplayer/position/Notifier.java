/*
 * Keeps three static registries of tick, pause and finish listeners, each mapped to an integer id,
 * and sends each event for an id to every listener registered under it. Each callback is posted
 * through a Handler created on the calling thread, so the notify methods must run on a thread with
 * a Looper; PlayerPosition.Builder calls them from TimeTask callbacks on the main thread. A
 * listener that throws is logged and does not stop the others.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Notifier {

	private static final String TAG = Notifier.class.getSimpleName();
	/**
	 * Keyed by listener, so registering the same listener again replaces its id rather than adding
	 * a second entry; a listener follows only one id for each event kind.
	 */
	private static HashMap<TimeProcessTick, Integer> tickListeners = new HashMap<>();
	private static HashMap<TimeProcessPause, Integer> pauseListeners = new HashMap<>();
	private static HashMap<TimeProcessFinish, Integer> finishListeners = new HashMap<>();

	/**
	 * Ids are matched with equals, so boxed ids compare by value; the order in which listeners run
	 * follows HashMap iteration and is not fixed.
	 */
	protected static void notifyOnFinish(final Integer id) {
		for (final Map.Entry<TimeProcessFinish, Integer> entry : finishListeners.entrySet()) {
			if (entry.getValue().equals(id)) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							entry.getKey().onFinish();

						} catch (Exception e) {
							Log.w(TAG, e);
						}
					}
				});
			}
		}
	}

	protected static void notifyOnPause(final Integer id) {
		for (final Map.Entry<TimeProcessPause, Integer> entry : pauseListeners.entrySet()) {
			if (entry.getValue().equals(id)) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							entry.getKey().onPause();

						} catch (Exception e) {
							Log.w(TAG, e);
						}
					}
				});
			}
		}
	}

	protected static void notifyOnTick(final Integer id, final int position) {
		for (final Map.Entry<TimeProcessTick, Integer> entry : tickListeners.entrySet()) {
			if (entry.getValue().equals(id)) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						try {
							entry.getKey().onTick(position);

						} catch (Exception e) {
							Log.w(TAG, e);
						}
					}
				});
			}
		}
	}

	/**
	 * For objects that implement all three callbacks; unregister removes the same listener from
	 * all three maps.
	 */
	public static void register(TimeProcess listener, Integer id) {
		registerForTick(listener, id);
		registerForPause(listener, id);
		registerForFinish(listener, id);
	}

	public static void registerForFinish(TimeProcessFinish listener, Integer id) {
		finishListeners.put(listener, id);
	}

	public static void registerForPause(TimeProcessPause listener, Integer id) {
		pauseListeners.put(listener, id);
	}

	public static void registerForTick(TimeProcessTick listener, Integer id) {
		tickListeners.put(listener, id);
	}

	public static void unregister(TimeProcess listener) {
		unregisterForTick(listener);
		unregisterForPause(listener);
		unregisterForFinish(listener);
	}

	/**
	 * Removing a listener that is not registered does nothing.
	 */
	public static void unregisterForFinish(TimeProcessFinish listener) {
		if (finishListeners.containsKey(listener)) {
			finishListeners.remove(listener);
		}
	}

	public static void unregisterForPause(TimeProcessPause listener) {
		if (pauseListeners.containsKey(listener)) {
			pauseListeners.remove(listener);
		}
	}

	public static void unregisterForTick(TimeProcessTick listener) {
		if (tickListeners.containsKey(listener)) {
			tickListeners.remove(listener);
		}
	}
}
