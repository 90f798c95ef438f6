package com.pelrivo.android.saw.library.mediaplayer.DAB.listener;

/**
 * Hears error codes of the DAB player.
 */
public interface DMBPlayerError {
    void onDMBPlayerError(int error);
}
