package com.pelrivo.android.saw.library.mediaplayer.DAB.listener;

/**
 * Hears the playback state of the DAB player.
 */
public interface DMBPlayerEvent {
    /**
     * @param buffering true while the player tunes in, false once it is done
     */
    void onDABPrepare(boolean buffering);

    void onDABStart();

    void onDABStop();

    void onDABError();
}
