/*
 * Kinds of playable stream, each carrying a fixed integer id from 0 (UNSET) to 7.
 */
package com.pelrivo.android.saw.library.mediaplayer.state;

public enum StreamType {

    UNSET (0),
    LIVE (1),
    NEWS(2),
    PODCAST_GROUP(3),
    PODCAST(4),
    BROADCAST (5),
    PARTIAL(6),
    LOCAL (7);

    private int typeId;

    StreamType(int id) {
        this.typeId = id;
    }
}
