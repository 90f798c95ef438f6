/*
 * Combines the finish, pause and tick callbacks so one object can receive all three from TimeTask.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

public interface TimeProcess extends TimeProcessFinish, TimeProcessPause, TimeProcessTick {

}
