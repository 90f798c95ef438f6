/*
 * Three player kinds, each carrying a fixed integer id from 0 to 2.
 */
package com.pelrivo.android.saw.library.mediaplayer.state;

public enum PlayerType {

    VIEW_ONLY (0),
    PARTIAL (1),
    FULL (2);


    private int typeId;

    PlayerType(int id) {
        this.typeId = id;
    }

}
