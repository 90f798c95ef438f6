/*
 * Translates playback callbacks from the ExoPlayerService into Player state changes and listener
 * notifications. Start marks the stream as playing, clears buffering, notifies start and stores
 * the duration of seekable streams. Completion, error, pause and stop all end in the shared onStop
 * path. That path marks the stream as not playing, notifies stop listeners, releases the player
 * wakelock and wifi lock, and restores the earlier state after PARTIAL or NEWS streams. Pause and
 * stop also schedule a notification restart on a Handler.
 */
package com.pelrivo.android.saw.library.mediaplayer.listener.handlers;

import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.pelrivo.android.saw.library.Application;
import com.pelrivo.android.saw.library.R;
import com.pelrivo.android.saw.library.mediaplayer.Player;
import com.pelrivo.android.saw.library.mediaplayer.data.PlayableDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.PodcastEpisodeDataObject;
import com.pelrivo.android.saw.library.mediaplayer.data.StreamDataObject;
import com.pelrivo.android.saw.library.mediaplayer.state.StreamType;
import com.pelrivo.android.saw.library.protocal.Seekable;
import com.pelrivo.media.library.service.ExoPlayerService;

/**
 *  Receives playback events from the player service
 *  and forwards them to the {@link Player}.
 */
public class PlayerListener implements ExoPlayerService.StreamListener {
    private static final String TAG = PlayerListener.class.getSimpleName();

    public PlayerListener() {
        // NOOP
    }

    /**
     * Returns "Livestream" for LIVE and NEWS, the episode title for a PODCAST episode object, and
     * an empty string for other PODCAST objects and for other types.
     */
    private String getCurrentStreamTitle() {
        PlayableDataObject dataObject = Player.getInstance().dataObject();
        String streamTitle = "Livestream";

        switch (dataObject.type()) {
            case LIVE:
                break;
            case PODCAST:
                if (dataObject != null
                        && dataObject instanceof PodcastEpisodeDataObject) {
                    streamTitle = ((PodcastEpisodeDataObject) dataObject).getTitle();
                } else {
                    streamTitle = "";
                }
                break;
            case NEWS:
                break;
            default:
                streamTitle = "";
        }

        return streamTitle;
    }

    /**
     * needsSave is passed to notifyOnStop. It is true only on completion and false on error, pause
     * and stop. Any exception is logged and swallowed, so a failure in an early step skips the
     * later ones, such as releasing the locks.
     */
    private void onStop(boolean needsSave) {
        try {
            PlayableDataObject previousStream = Player.getInstance().builder().dataObject();
            Player.getInstance().builder().setPlaying(false);
            Player.getInstance().notifyOnStop(previousStream, needsSave);
            // The wifi lock is released only while the player wakelock is held, so the two are
            // freed together.
            if (Application.getInstance().hasWakelock(Application.getInstance().getString(R.string.player_lock))) {
                Application.getInstance().releaseWakelock(Application.getInstance().getString(R.string.player_lock));
                Application.getInstance().releaseWifilock();
            }

            // Only PARTIAL and NEWS streams hand playback back to the previous state when they
            // stop.
            if (previousStream.type() == StreamType.PARTIAL ||
                    previousStream.type() == StreamType.NEWS) {
                Player.getInstance().restorePreviousState();
            }
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    public void onAudioTrackCreated(AudioTrack audioTrack) {
        Log.v(TAG, "onAudioTrackCreated");
    }

    public void onMetaDataUpdate(String key, String value) {
        Log.v(TAG, "onMetaDataUpdate - Key: " + key + " value: " + value);
    }

    @Override
    public void onStreamBuffering() {
        Log.v(TAG, "onStreamBuffering");
        PlayableDataObject previousStream = Player.getInstance().builder().dataObject();
        Player.getInstance().notifyOnBuffering(previousStream, true);
    }

    @Override
    public void onStreamComplete() {
        Log.v(TAG, "onStreamComplete");

        onStop(true);
    }

    @Override
    public void onStreamError(Exception e) {
        // Error listeners are notified first, with the data object read before stop and reset run.
        Player.getInstance().notifyOnError(Player.getInstance().builder().dataObject(), e.getMessage(), e);
        Player.getInstance().stop();
        Player.getInstance().reset();

        onStop(false);
        Log.e(TAG, "onStreamError: " + e.getMessage());
    }

    @Override
    public void onStreamPause() {
        // new Handler() binds to the calling thread's Looper. The notification restart runs 100 ms
        // later, while the stop path below runs at once.
        Log.v(TAG, "onStreamPause");
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (com.pelrivo.android.saw.library.mediaplayer.Player.notification() != null){
                    com.pelrivo.android.saw.library.mediaplayer.Player.notification().restartNotificationWithoutUpdate();
                }
            }
        }, 100);
        onStop(false);
    }

    @Override
    public void onStreamStart() {
        try {
            PlayableDataObject previousStream = Player.getInstance().builder().dataObject();
            Player.getInstance().builder().setPlaying(true);
            // Buffering is cleared before the start notification, so listeners never see a started
            // stream that is still marked as buffering.
            Player.getInstance().notifyOnBuffering(previousStream, false);
            Player.getInstance().notifyOnStart(previousStream);

            if (previousStream instanceof Seekable) {
                // The cast binds to getDuration() before the division, so the value is truncated
                // to whole seconds; for example, 185500 becomes 185.
                int duration = (int) Player.getInstance().getService().getDuration() / 1000;
                ((Seekable) previousStream).saveDuration(duration);
            }
            Log.v(TAG, "onStreamStart");
        } catch (Exception e) {
            Log.w(TAG, e);
        }
    }

    @Override
    public void onStreamStop() {
        Log.v(TAG, "onStreamStop");
        // A LIVE stream's ad-completed flag is reset on every stop.
        if (null != Player.getInstance() &&
                null != Player.getInstance().dataObject() &&
                StreamType.LIVE == Player.getInstance().dataObject().type()) {
            ((StreamDataObject) Player.getInstance().dataObject()).setAdCompleted(false);
        }

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (com.pelrivo.android.saw.library.mediaplayer.Player.notification() != null){
                    com.pelrivo.android.saw.library.mediaplayer.Player.notification().restartNotificationWithoutUpdate();
                }
            }
        }, 100);

        onStop(false);
    }
}
