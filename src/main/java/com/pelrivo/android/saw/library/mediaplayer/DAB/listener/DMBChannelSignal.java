package com.pelrivo.android.saw.library.mediaplayer.DAB.listener;

import com.pelrivo.android.saw.library.mediaplayer.DAB.type.DABChannel;

import java.util.ArrayList;

/**
 * Hears the results of a channel scan.
 */
public interface DMBChannelSignal {
    /**
     * @param channels the channels the tuner reported
     */
    void onChannelSignalReceived(ArrayList<DABChannel> channels);

    /**
     * The wanted channel was not among the channels found.
     */
    void onChannelNotFound();

    /**
     * @param isScanning true while the scan runs, false with the last report when it has ended
     * @param progress   percentage of the frequency blocks started so far
     */
    void onChannelScanProgressChanged(boolean isScanning, int progress);
}
