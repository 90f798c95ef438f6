/*
 * Callback run when a TimeTask is cancelled, as after stop.
 */
package com.pelrivo.android.saw.library.mediaplayer.position;

public interface TimeProcessPause {

	 void onPause();
}
