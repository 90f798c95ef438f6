package com.pelrivo.android.saw.library.widget.downloadButton;

/**
 * LOG level of the library.
 */
public enum LogLevel {
    /**
     * no log at all will be displayed
     */
    NONE(0),
    /**
     * only the important error msg will be displayed
     */
    ERRORS_ONLY(1),
    /**
     * basic error msg will displayed
     */
    BASIC(2),
    /**
     * will log all errors.
     */
    FULL(3);


    /**
     * Stored on construction but not read in this file; the levels are compared by constant, not
     * by number.
     */
    private int typeId;

    private LogLevel(int typeId) {
        this.typeId = typeId;
    }

}
