package com.pelrivo.android.saw.library.mediaplayer.DAB.defaults;

/**
 * Sizes of the tuner's data records.
 */
public class Utils {
    /**
     * Bytes in one channel record of the tuner's channel data; see DABChannel for the layout.
     */
    public static final int sCHDATA_SIZE = 44;
}
