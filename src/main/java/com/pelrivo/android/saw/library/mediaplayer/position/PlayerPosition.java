/*
 * Tracks a playback position for each integer id and keeps it in step with a timer, a seek bar and
 * the position store. with caches one Builder per id, so later calls return the same instance and
 * keep the first context. A Builder starts a TimeTask that moves the position forward; each tick,
 * pause and finish updates the attached SeekBarUpdater, and ticks and finishes are passed on to
 * Notifier listeners for that id. User drags on the bar come back through onPositionUpdate into
 * the timer.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

import android.content.Context;
import android.util.Log;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.HashMap;

public class PlayerPosition extends Notifier {

	private static final String TAG = PlayerPosition.class.getSimpleName();
	private static HashMap<Integer, Builder> builders = new HashMap<>();

	public static Builder with(Context context, Integer id) {
		if (!builders.containsKey(id)) {
			builders.put(id, new Builder(context, id));
		}

		return builders.get(id);
	}

	public static class Builder implements TimeProcess, PositionUpdate {

		/**
		 * Static, so every Builder shares one timer whatever its id: calling start for a second id
		 * while one runs only resumes seek bar updates.
		 */
		private static TimeTask task = null;
		private final Context context;
		private final Integer id;
		private SeekBarUpdater seekBarUpdater = null;
		private Integer max = 0;
		private Integer position = 0;

		Builder(Context context, Integer id) {
			this.context = context;
			this.id = id;
		}

		private void resumeUpdatingSeekBar() {
			try {
				if (seekBarUpdater != null) {
					seekBarUpdater.setUserIsUpdatingSeekBar(false);
				}

			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}

		private void updateSeekBarMax() {
			try {
				if (seekBarUpdater != null) {
					seekBarUpdater.setMax(max);
				}

			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}

		private void updateSeekBarPosition() {
			try {
				if (seekBarUpdater != null) {
					seekBarUpdater.setPosition(position);
				}

			} catch (Exception e) {
				Log.w(TAG, e);
			}
		}

		public int getPosition() {
			return position;
		}

		public Builder max(int max) {
			this.max = max;
			return this;
		}

		/**
		 * Called by TimeTask once it runs past max; clears the shared task so the next start
		 * creates a new one.
		 */
		@Override
		public void onFinish() {
			task = null;
			PositionTracker.with(context, id).save(position);
			PlayerPosition.notifyOnFinish(id);
			updateSeekBarPosition();
			updateSeekBarMax();
		}

		@Override
		public void onPause() {
			// Clears the task only if it was cancelled, so a newer task started after stop is not
			// dropped when the old one reports its pause. Pause listeners in Notifier are not told
			// here.
			if (task != null && task.isCancelled()) {
				task = null;
			}
			PositionTracker.with(context, id).save(position);
			updateSeekBarPosition();
			updateSeekBarMax();
		}

		@Override
		public void onPositionUpdate(int position) {
			setPosition(position);
		}

		@Override
		public void onTick(int position) {
			this.position = position;
			PlayerPosition.notifyOnTick(id, position);
			updateSeekBarPosition();
			updateSeekBarMax();
		}

		public void removeSeekBar() {
			seekBarUpdater.removeListener();
			seekBarUpdater = null;
		}

		/**
		 * Get the last saved position.
		 *
		 * @return 0 if none was found
		 */
		public int savedPosition() {
			return PositionTracker.with(context, id).get();
		}

		/**
		 * Seeks relative to the timer's current position: with the task at 100, seek(-30) gives
		 * 70. With no running task nothing happens, and the stored position is not changed either.
		 */
		public void seek(Integer position) {
			if (task != null) {
				this.position = task.getPosition() + position;
				task.setPosition(this.position);
				updateSeekBarPosition();
			}
		}

		public void setMax(Integer max) {
			this.max = max;
			updateSeekBarMax();
		}

		public void setPosition(Integer position) {
			this.position = position;

			if (task != null) {
				task.setPosition(position);
			}
			updateSeekBarPosition();
		}

		public void setSeekBar(SeekBar seekBar, TextView timeStart, TextView timeEnd) {
			seekBarUpdater = new SeekBarUpdater(seekBar, timeStart, timeEnd);
			seekBarUpdater.setListener(this);
			updateSeekBarMax();
			updateSeekBarPosition();
		}

		/**
		 * The timer starts from the current position and max, so call max or
		 * startFromSavedPosition before start.
		 */
		public void start() {
			if (task == null) {
				task = new TimeTask();
				task.setListener(this);
				task.setPosition(position);
				task.setMax(max);
				task.execute();
			} else {
				resumeUpdatingSeekBar();
			}
		}

		public Builder startFromSavedPosition() {
			this.position = PositionTracker.with(context, id).get();
			return this;
		}

		/**
		 * cancel(true) interrupts the sleeping timer; its onCancelled then reaches onPause, which
		 * saves the position.
		 */
		public void stop() {
			if (task != null) {
				task.cancel(true);
				task = null;
			} else {
				Log.v(TAG, "task for id: '" + id + "' is not active");
			}
		}
	}
}
