/*
 * Base state for the DAB handlers: the current channel, the playing, headset and support flags,
 * scan settings and the shared Dmb reference, with start() left to subclasses. startIpPlayer is
 * the fallback that plays the app's current stream over IP.
 */
package com.pelrivo.android.saw.library.mediaplayer.DAB.handler;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;
import android.view.SurfaceHolder;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannel;
import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannelIndicator;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.lge.broadcast.tdmb.Dmb;

import java.util.ArrayList;

public abstract class DMBDefaults {

	/**
	 * Static, so one Dmb reference is shared by every handler instance.
	 */
	protected static Dmb DmbManager;
	public int[] FREQ_BLOCK_EU = { 136, 135, 134, 133, 132, 131, 129, 124,
			123, 122, 121, 119,
			114, 113, 112, 111, 109, 104, 103, 102, 101, 94,
			93, 92, 91, 84, 83, 82, 81, 74, 73, 72, 71, 64,
			63, 62, 61, 54, 53, 52, 51 };
	/**
	 * 60000 ms, that is one scan per minute.
	 */
	protected int scanEvery = 60000; // in ms
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so instances must be
	 * created on a thread that has one.
	 */
	protected Handler scanHandler = new Handler();
	protected int defaultChannelId = 0;
	protected ArrayList<DABChannelIndicator> defaultChannelIndicator = new ArrayList<DABChannelIndicator>();
	protected SurfaceHolder holder = null;
	protected boolean headSetPlugged = false;
	protected PowerManager.WakeLock mWakeLock = null;
	protected boolean isPlaying = false;
	private DABChannel channel = null;
	protected boolean isSupported = false;

	protected final Context context;

	Thread.UncaughtExceptionHandler exceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			System.out.println("Uncaught exception: " + ex);
		}
	};

	public DMBDefaults(Context context) {
		this.context = context;
	}

	public DABChannel getChannel() {
		return channel;
	}

	public boolean isHeadSetPlugged() {
		return headSetPlugged;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	protected void setChannel(DABChannel channel) {
		this.channel = channel;
	}

	public void setDefaultBlocks(int[] blocks) {
		// Stores the caller's array itself, not a copy.
		FREQ_BLOCK_EU = blocks;
	}

	protected void setHeadSetPlugged(boolean headSetPlugged) {
		this.headSetPlugged = headSetPlugged;
	}

	protected void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public boolean startIpPlayer() {
		// Requires the context to be the app's Application subclass; returns false without playing
		// when there is no current stream object.
		PlayableDataObject obj = ((Application) context).getCurrentStreamDataObject();
		return (obj != null ? obj.play(context) : false);
	}

	protected abstract boolean start();

}
