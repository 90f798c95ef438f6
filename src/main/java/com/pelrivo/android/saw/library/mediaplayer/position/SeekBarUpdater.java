/*
 * Binds a SeekBar and two time labels to a position and a max, and pushes both to the views
 * through seekBar.post so callers can set them from any thread. A user drag sets a flag that holds
 * back programmatic updates until setUserIsUpdatingSeekBar(false) clears it. When a drag ends
 * during playback, the player seeks and the PositionUpdate listener gets the new value.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

import android.widget.SeekBar;
import android.widget.TextView;

import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.util.Date;

public class SeekBarUpdater {

	private static final String TAG = SeekBarUpdater.class.getSimpleName();
	private SeekBar seekBar;
	private TextView startText;
	private TextView endText;
	private int max = 0;
	private int position = 0;
	private PositionUpdate positionUpdate = null;
	/**
	 * True once a progress change came from the user; updateControls skips redraws while it is
	 * set, but seekBarMax still applies.
	 */
	private boolean userIsUpdatingSeekBar = false;

	public SeekBarUpdater(SeekBar seekBar, TextView start, TextView end) {
		this.seekBar = seekBar;
		this.startText = start;
		this.endText = end;

		updateControls();

		this.seekBar.setOnSeekBarChangeListener(seekBarChangeListener());
	}

	private SeekBar.OnSeekBarChangeListener seekBarChangeListener() {
		return new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label shows the bar's own progress, so during a drag the start text follows
				// the thumb.
				userIsUpdatingSeekBar = fromUser;

				startText.setText(Date.getTime(seekBar.getProgress()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// ignore
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// A drag only seeks while the player is playing, and the position listener's timer
				// goes on from there. When paused, the bar keeps its new value without moving
				// playback.
				if (Player.getInstance().isPlaying()) {
					Player.getInstance().seekTo(seekBar.getProgress());
					if (positionUpdate != null) {
						// For PlayerPosition.Builder this ends in setPosition, which moves the
						// running TimeTask to the new value.
						positionUpdate.onPositionUpdate(seekBar.getProgress());
					}
				}
			}
		};
	}

	private void seekBarMax(final int max) {
		seekBar.post(new Runnable() {
			@Override
			public void run() {
				seekBar.setMax(max);
			}
		});
	}

	/**
	 * The runnable reads position and max when it runs, not when it is posted, so it shows the
	 * latest values; a max of 0 shows --:-- as the end time.
	 */
	private void updateControls() {
		if (!userIsUpdatingSeekBar) {
			seekBar.post(new Runnable() {
				@Override
				public void run() {
					startText.setText(Date.getTime(position));
					endText.setText(max == 0 ? "--:--" : Date.getTime(max));
					seekBar.setMax(max);
					seekBar.setProgress(position);
				}
			});
		}
	}

	public void removeListener() {
		positionUpdate = null;
	}

	public void setListener(PositionUpdate listener) {
		this.positionUpdate = listener;
	}

	public void setMax(int max) {
		this.max = max;
		seekBarMax(max);
		updateControls();
	}

	public void setPosition(int position) {
		this.position = position;
		updateControls();
	}

	public void setUserIsUpdatingSeekBar(boolean value) {
		userIsUpdatingSeekBar = value;
	}
}
