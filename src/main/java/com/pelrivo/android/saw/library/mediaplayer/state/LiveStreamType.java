/*
 * Three live stream variants, each carrying a fixed integer id from 0 to 2.
 */
package com.pelrivo.android.saw.library.mediaplayer.state;

public enum LiveStreamType {

    HQ (0),
    LQ (1),
    DAB (2);

    private int typeId;

    LiveStreamType(int id) {
        this.typeId = id;
    }

}
