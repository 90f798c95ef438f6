/*
 * Stream quality choices, with UNSET at id 0 ahead of HIGH and LOW.
 */
package com.pelrivo.android.saw.library.mediaplayer.state;

public enum StreamQualityEnum {

    UNSET (0),
    HIGH (1),
    LOW (2);

    private int qualityId;

    StreamQualityEnum(int id) {
        this.qualityId = id;
    }

}
