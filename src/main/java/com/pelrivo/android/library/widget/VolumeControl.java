package com.pelrivo.android.library.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.pelrivo.android.library.util.Log;

/**
 * Seek bar that controls the music stream volume.<br/>
 *
 * The volume monitoring must be stopped at some point, onActivityPause and onActivityResume
 * are meant to be called from the activity's onPause and onResume to do that.
 * While monitoring, the system volume is requested once every 500ms.
 */
public class VolumeControl extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    // default amount of steps for the Seekbar
    private static final int DEFAULT_STEPS = 100;

    // the object to call the VolumeService of the mobile device
    private AudioManager am = null;

    // volume object that keeps the current volume value
    private float volume;

    // boolean to say if we should (true) or shouldn't (false) update the SeekBar based on changes in the System-Volume
    private boolean doVolumeMonitoring = false;


    /**
     * Handler that reads the current system volume and updates the progress of this seek bar,
     * then schedules itself again while monitoring is enabled
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // check if we really want to monitor the Volume
            if(doVolumeMonitoring) {

                // get the volume from the System
                volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)
                        / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // set the updated Volume to the UI-Element
                VolumeControl.this.setProgress((int)(volume * VolumeControl.this.getMax()));

                // check again in 500ms
                handler.sendEmptyMessageDelayed(1, 500);
            }
        }
    };


    /**
     * create a VolumeControl without attributes
     */
    public VolumeControl(Context context) {
        this(context, null, android.R.attr.seekBarStyle);
    }

    /**
     * create a volume control with given context and attributes
     */
    public VolumeControl(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    /**
     * create a VolumeControl with a given context and attributes and a given defStyle
     */
    public VolumeControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        this.setMax(DEFAULT_STEPS);
        this.setOnSeekBarChangeListener(this);
        this.doVolumeMonitoring = false;
    }

    /**
     * method to stop the UI to be updated on volume changes in the system
     * to be called onPause of the Activity
     */
    public void onActivityPause() {
        this.doVolumeMonitoring = false;
        handler.removeMessages(1);
    }

    /**
     * method to start the UI updates again on activity resume
     * to be called onResume of the activity
     */
    public void onActivityResume() {
        this.doVolumeMonitoring = true;
        handler.sendEmptyMessage(1);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // check if the Progress-Change was triggered by the user
        if(fromUser) {
            // set the new Volume
            volume = (float)progress / (float)this.getMax();
            // set to system
            am.setStreamVolume(AudioManager.STREAM_MUSIC,
                    (int) Math.ceil((float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume), 0);
        }
    }



    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }

    /**
     * Restores the volume and enables the UI to be updated on changed system volume
     */
    public void startVolumeMonitoring() {
        Log.v("VolumeControl", "enter StartVolumeMonitoring");
        // restore the Volume
        am.setStreamVolume(AudioManager.STREAM_MUSIC,
                (int) Math.ceil((float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * volume), 0);
        this.doVolumeMonitoring = true;
        handler.sendEmptyMessage(1);
    }


    /**
     * Mutes the volume and doesn't update the UI anymore on system changes
     */
    public void stopVolumeMonitoring() {
        Log.v("VolumeControl", "enter StopVolumeMonitoring");
        // mute the volume
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        this.doVolumeMonitoring = false;
        handler.removeMessages(1);
    }

    /**
     * Event listener to notify others volume has changed
     */
    public interface OnVolumeChangedListener {
        public void onVolumeChanged(float newVolume);
    }


}
