/*
 * Records to and plays back one audio file whose path is given at construction, and tracks whether
 * it is idle, recording or playing. Start times set when recording or playback starts drive the
 * elapsed-time getters and the recorded duration, and listeners are told of each start and stop.
 * Start and stop of recording are serialized on a private lock; playback is not. Player completion
 * and recorder errors are sent to the matching stop method, so listeners hear of those ends too.
 */
package com.pelrivo.android.saw.library.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AudioRecordHelper implements MediaPlayer.OnCompletionListener, MediaRecorder.OnErrorListener {


    /**
     * Gives a 14-digit timestamp, which also meets createTempFile's minimum prefix length of three
     * characters.
     */
    public static final String DateFormat = "yyyyMMddHHmmss";
    private static final String FileExtension = ".mpg4";
    private static final String TAG = AudioRecordHelper.class.getSimpleName();
    public enum AudioState {
        None, Recording, Playing
    }
    private String mFileName = null;
    private final Object synchronizedRecord = new Object();
    List<AudioRecordListener> listeners = new ArrayList<>();
    private MediaRecorder mRecorder = null;
    private MediaPlayer mPlayer = null;
    private AudioState mAudioState = AudioState.None;
    /**
     * -1 means not running. The getters return it as is, and getFormattedTime turns it into "00
     * Sek".
     */
    private long playerStartTime = -1;
    private long recoderStartTime = -1;
    private long duration = -1;

    public AudioRecordHelper(String filename) {
        mFileName = filename;
    }

    /**
     * The name is prefix_timestamp, followed by the random part createTempFile adds, then ".mpg4".
     * The file sits in the named directory under the app's external files directory. Returns null
     * if the file cannot be created.
     */
    public static File createAudioFileName(Context context, String audioDir, String prefix) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(DateFormat);
        String timeStamp = simpleDateFormat.format(new Date());
        if (prefix  != null && !prefix.isEmpty()) {
            timeStamp = prefix + "_" + timeStamp;
        }

        File mediaDir = getAudioDir(context, audioDir);
        if (mediaDir != null) {
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }

            try {
                File outFile = File.createTempFile(timeStamp, FileExtension, mediaDir);
                Log.d(TAG, "use audio file: " + outFile.getAbsolutePath());
                return outFile;
            } catch (Exception e) {
                Log.i(TAG, "cannot create temp file in: " + mediaDir + "/" + timeStamp);
            }
        }
        return null;
    }

    private static File getAudioDir(Context context, String name) {
        return new File(context.getExternalFilesDir(null), name);
    }

    /**
     * Truncates to whole seconds and never wraps into minutes, so 65 400 ms gives "65 Sek".
     */
    public static String getFormattedTime(long milliSeconds) {
        if (milliSeconds < 0) {
            return "00 Sek";
        } else {
            return String.format("%02d Sek", TimeUnit.MILLISECONDS.toSeconds(milliSeconds));
        }
    }

    private void playerStopped() {
        playerStartTime = -1;
        mAudioState = AudioState.None;
        for (AudioRecordListener l : listeners) {
            l.onPlayerStopped();
        }
    }

    public void addListener(AudioRecordListener l) {
        listeners.add(l);
    }

    /**
     * Deletes only while idle. On success the path is cleared, so both start methods then return
     * at once.
     */
    public boolean deleteFile() {
        if (mAudioState == AudioState.None) {
            File f = new File(mFileName);
            boolean res = f.delete();
            if (res) {
                mFileName = null;
            }
            return res;
        }
        return false;
    }

    public long getAudioDuration() {
        return duration;
    }

    public AudioState getAudioState() {
        return mAudioState;
    }

    public String getFileName() {
        return mFileName;
    }

    public long getPlayingTime() {
        if (playerStartTime == -1) {
            return -1;
        } else {
            return System.currentTimeMillis() - playerStartTime;
        }
    }

    public long getRecordingTime() {
        if (recoderStartTime == -1) {
            return -1;
        } else {
            return System.currentTimeMillis() - recoderStartTime;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlaying();
    }

    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        stopRecording();
    }

    public void removeListener(AudioRecordListener l) {
        listeners.remove(l);
    }

    /**
     * Any earlier player is released without a stop event. If prepare fails, state stays unchanged
     * and listeners hear nothing.
     */
    public void startPlaying() {
        if (mFileName == null) {
            return;
        }

        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(mFileName);
            mPlayer.prepare();
        } catch (IOException e) {
            Log.e(TAG, "prepare() failed");
            mPlayer.release();
            mPlayer = null;
            return;
        }
        // Start runs only after a successful prepare.
        mPlayer.setOnCompletionListener(this);
        mPlayer.start();
        playerStartTime = System.currentTimeMillis();
        mAudioState = AudioState.Playing;
        for (AudioRecordListener l : listeners) {
            l.onPlayerStarted();
        }
    }

    public void startRecording() {
        // MediaRecorder needs source, output format, encoder and output file set in this order
        // before prepare. Here it records AAC at 96 kbit/s and 44.1 kHz into an MPEG-4 container.
        synchronized (synchronizedRecord) {
            Log.d(TAG, "startRecording() - start");

            if (mFileName == null) {
                Log.d(TAG, "filename no set");
                return;
            }

            mRecorder = new MediaRecorder();
            mRecorder.setOnErrorListener(this);
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mRecorder.setAudioEncodingBitRate(96000);
            mRecorder.setAudioSamplingRate(44100);
            mRecorder.setOutputFile(mFileName);

            try {
                mRecorder.prepare();
                mRecorder.start();
                recoderStartTime = System.currentTimeMillis();
                mAudioState = AudioState.Recording;
                for (AudioRecordListener l : listeners) {
                    l.onRecorderStarted();
                }
            } catch (IOException e) {
                // On failure the state stays None and no start event fires.
                Log.e(TAG, "prepare() failed");
            }

            Log.d(TAG, "startRecording() - end");
        }
    }

    public void stopPlaying() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            playerStopped();
        }
    }

    public void stopRecording() {
        // A failing stop is caught so the recorder is still released, the state reset and
        // listeners notified. Duration is wall-clock time: a start at 10 000 ms and a stop at 13
        // 500 ms give 3 500 ms.
        synchronized (synchronizedRecord) {
            Log.d(TAG, "stopRecording() - start");

            if (mRecorder == null) {
                Log.d(TAG, "recorder is not instantiated");
                return;
            }

            try {
                mRecorder.stop();
            } catch (Exception e) {
                Log.d(TAG, "mRecorder.stop() - error");
                e.printStackTrace();
            }
            final long stopTime = System.currentTimeMillis();
            mRecorder.release();
            mRecorder = null;
            mAudioState = AudioState.None;
            duration = stopTime - recoderStartTime;
            recoderStartTime = -1;

            for (AudioRecordListener l : listeners) {
                l.onRecorderStopped();
            }

            Log.d(TAG, "stopRecording() - end");
        }
    }
}
