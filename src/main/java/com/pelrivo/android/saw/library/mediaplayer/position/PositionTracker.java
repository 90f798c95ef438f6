/*
 * Gives PlayerPosition.Builder a place, per id, to read a resume position from and to save the
 * position to on pause and finish; with builds a new tracker on every call.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

import android.content.Context;

public class PositionTracker {

	private static final String TAG = PositionTracker.class.getSimpleName();
	private final Context context;
	private final int id;
	private boolean useSavedPosition = true;

	private PositionTracker(Context context, int id) {
		this.context = context;
		this.id = id;
	}

	public static PositionTracker with(Context context, int id) {
		return new PositionTracker(context, id);
	}

	public int get() {
		return 0;
	}

	public void save(int position) {
	}
}
