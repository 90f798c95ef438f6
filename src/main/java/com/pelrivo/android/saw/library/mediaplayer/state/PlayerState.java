/*
 * Player lifecycle states, each paired with a fixed integer id from 0 (UNSET) to 5.
 */
package com.pelrivo.android.saw.library.mediaplayer.state;

public enum PlayerState {

    UNSET (0),
    STREAM_START (1),
    STREAM_STOP (2),
    STREAM_ERROR(3),
    STREAM_PAUSE(4),
    STREAM_IDEAL(5);


    private int typeId;

    PlayerState(int id) {
        this.typeId = id;
    }
}
