/*
 * Sleep timer states, stored as ordinal ints; fromInt matches on typeId, which equals each ordinal
 * here (0, 1, 2), and returns null for other values.
 */
package com.pelrivo.android.saw.library.sleeptimer.util;

public enum SleepTimerState {
    UNSET(0),
    RUNNING(1),
    PAUSED(2);

    private int typeId = 0;

    SleepTimerState(int id) {
        typeId = id;
    }

    public static SleepTimerState fromInt(int value) {
        for (SleepTimerState type : values()) {
            if (type.typeId == value) {
                return type;
            }
        }
        return null;
    }
}
