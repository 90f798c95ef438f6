package com.pelrivo.android.saw.library.mediaplayer.DAB.listener;

/**
 * Hears whether the tuner has locked onto a channel or lost it.
 */
public interface ChannelListener {
    void onChannelFound();

    void onChannelLost();
}
